/*
 * Lists zip-code search results, and each row is a ShippingAddressSearchViewHolder that reports
 * taps on its lot-number or road-address area. The adapter passes the zip code, address and
 * addAddress unchanged to IAdapterItemClickListener. Results are appended with addAll and removed
 * with clearAll, and both redraw the list.
 */
package care.shp.services.shopping.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import care.shp.model.server.SHPMallAddressSearchModel.RS.ZipCodeVO.ZipCodeList
import care.shp.services.shopping.adapter.viewHolder.ShippingAddressSearchViewHolder

/**
 * API 에서 받아온 주소를 리스트로 보여주는 Adapter
 */
class ShippingAddressSearchAdapter : BaseAdapter(), ShippingAddressSearchViewHolder.IItemClickListener {

    private val items = mutableListOf<ZipCodeList>()

    var iAdapterItemClickListener: IAdapterItemClickListener? = null

    fun addAll(items: List<ZipCodeList>?) {
        items?.let {
            this.items.addAll(items)
            notifyDataSetChanged()
        }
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

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The holder is the row view and is reused when given; making a new one needs a non-null
        // parent, or parent!! throws.
        val viewHolder = convertView as ShippingAddressSearchViewHolder?
            ?: ShippingAddressSearchViewHolder(parent!!.context)

        // Both address areas carry the row position as their tag so the holder can tell which
        // result was tapped.
        viewHolder.mLlNumberAddress.tag = position
        viewHolder.mLlRoadAddress.tag = position

        // The listener is set on every bind, for both recycled and new holders.
        viewHolder.setIItemClickListener(this)
        viewHolder.setView(items[position])

        return viewHolder
    }

    override fun onItemClick(zipCode: String, address: String, addAddress: String) {
        // Nothing happens if no listener has been set.
        iAdapterItemClickListener?.onItemClick(zipCode, address, addAddress)
    }

    interface IAdapterItemClickListener {
        fun onItemClick(zipCode: String, address: String, addAddress: String)
    }

}
