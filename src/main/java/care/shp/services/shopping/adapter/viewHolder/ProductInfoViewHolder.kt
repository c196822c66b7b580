/*
 * Holds one RecyclerView row whose only tracked child is the image view found at creation.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R

class ProductInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.imageview_view)
}
