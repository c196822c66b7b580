/*
 * Plain adapter of UserOrderData entries, each drawn by an OrderShippingItemViewHolder and reusing
 * recycled rows. addAll appends while ignoring null, and clearAll empties, and both refresh the
 * list.
 */
package care.shp.services.shopping.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import care.shp.model.data.UserOrderData
import care.shp.services.shopping.adapter.viewHolder.OrderShippingItemViewHolder
import com.bumptech.glide.RequestManager

class OrderShippingAdapter(private val glideManager: RequestManager) : BaseAdapter() {
    private val items: MutableList<UserOrderData>
    fun addAll(list: List<UserOrderData>?) {
        if (list == null) {
            return
        }
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Ids are positions, so an item's id changes when an item before it is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView as OrderShippingItemViewHolder?
        if (view == null) {
            view = OrderShippingItemViewHolder(parent?.context, glideManager)
        }
        view.setView(items[position])
        return view
    }

    init {
        items = ArrayList()
    }
}
