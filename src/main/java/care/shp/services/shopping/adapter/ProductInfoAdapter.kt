/*
 * Shows a list of bitmaps in a RecyclerView, one image per row inflated from view_info_product.
 * Rows are bound by position from the bitmaps list, which only addAll and clearAll change, and
 * each change is followed by a full redraw.
 */
package care.shp.services.shopping.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.util.ImageUtil
import care.shp.services.shopping.adapter.viewHolder.ProductInfoViewHolder

class ProductInfoAdapter : RecyclerView.Adapter<ProductInfoViewHolder>() {

    private val bitmaps = mutableListOf<Bitmap>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductInfoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_info_product, parent, false)
        return ProductInfoViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ProductInfoViewHolder, position: Int) {
        val bitmap = getBitmap(position)

        // A bitmap that fails ImageUtil.checkBitmapSize gets no image, so a recycled row does not
        // keep the previous row's picture.
        if (ImageUtil.checkBitmapSize(bitmap)) {
            viewHolder.imageView.setImageBitmap(bitmap)
        } else {
            viewHolder.imageView.setImageDrawable(null)
        }
    }

    /**
     * Ids equal positions, so they change whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return bitmaps.size
    }

    /**
     * A null list is ignored with no redraw; new bitmaps are appended, not swapped in.
     */
    fun addAll(items: List<Bitmap>?) {
        items?.let {
            bitmaps.addAll(items)
            notifyDataSetChanged()
        }
    }

    fun clearAll() {
        bitmaps.clear()
        notifyDataSetChanged()
    }

    /**
     * Positions outside 0 until size throw IndexOutOfBoundsException.
     */
    fun getBitmap(position: Int): Bitmap {
        return bitmaps[position]
    }
}
