/*
 * Shows the product rows of one shipping group inside a ListView it is handed, and resizes that
 * ListView to hold every row so it can sit inside an outer list. addAll appends items and then
 * registers a one-shot layout listener. That listener stores the measured height in a caller-owned
 * SparseIntArray under the caller's position, and the resize listener is told straight away.
 * Cancel requests from rows are passed upward through callRequestCancelApi.
 * setListViewOfListAdapter must run before addAll, or no height is recorded.
 */
package care.shp.services.shopping.adapter

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.ListView
import care.shp.R
import care.shp.model.data.UserOrderData
import care.shp.services.shopping.adapter.viewHolder.OrderProductItemViewHolder
import com.bumptech.glide.RequestManager

class OrderProductItemAdapter(private val mContext: Context, private val klass: Class<*>, private val glideManager: RequestManager) : BaseAdapter(), OrderProductItemViewHolder.ICallOrderCancelApiListener {
    private var lvView: ListView? = null
    private val items: MutableList<UserOrderData.ShippingListItem.ProductInfo>
    private var resizeListener: IAdapterResizeParentListViewListener? = null
    /**
     * Reading this property also resizes the ListView, since every read measures again and writes
     * the list's layout height.
     */
    val listViewHeight: Int
        get() = measureListViewHeight(lvView)
    private var cancelApiListener: ICallOrderCancelApiListener? = null
    fun addAll(list: List<UserOrderData.ShippingListItem.ProductInfo>?, position: Int, heightArray: SparseIntArray) {
        if (list == null) {
            return
        }
        items.addAll(list)
        notifyDataSetChanged()
        // With no bound ListView no height is recorded, but the resize listener is still notified
        // below.
        if (lvView != null && lvView!!.viewTreeObserver != null) {
            lvView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself after its first call, so each addAll writes one
                    // entry for its position. A repeated position overwrites the earlier value.
                    heightArray.append(position, listViewHeight)
                    if (lvView != null && lvView!!.viewTreeObserver != null) {
                        lvView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
        // This runs at once, before the layout listener has fired, so at this point heightArray
        // does not yet hold this call's entry.
        notifyResizeParentListView()
    }

    fun notifyResizeParentListView() {
        if (resizeListener != null) {
            resizeListener!!.resizeParentListView()
        }
    }

    /**
     * Builds every row fresh through adapter.getView with no recycled view, measures it at most
     * the list's width, sums the heights and adds a 16dp gap between neighbouring rows. For
     * example, three 100px rows with a 32px gap give 300 + 32 × 2 = 364. A null list or adapter
     * returns 0, and a result that is not positive, as with an empty adapter, is returned as 0.
     */
    fun measureListViewHeight(listView: ListView?): Int {
        if (listView == null) return 0
        val adapter = listView.adapter ?: return 0
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
        var measuredHeight = 0
        for (index in 0 until adapter.count) {
            val view = adapter.getView(index, null, listView)
            // A height spec of 0 is UNSPECIFIED with size 0, so each row takes its natural height.
            view.measure(desiredWidth, 0)
            measuredHeight += view.measuredHeight
        }
        val dividerHeight = mContext.resources.getDimensionPixelSize(R.dimen.common_margin_16dp)
        val layoutParams = listView.layoutParams
        layoutParams.height = measuredHeight + dividerHeight * (adapter.count - 1)
        listView.layoutParams = layoutParams
        listView.requestLayout()
        return if (listView.layoutParams.height > 0) listView.layoutParams.height else 0
    }

    fun setListViewOfListAdapter(lvListViewParam: ListView?) {
        // Only the first non-null ListView is kept. Later calls are ignored once one is held.
        if (lvView == null) lvView = lvListViewParam
    }

    fun setIAdapterResizeParentListViewListener(listener: IAdapterResizeParentListViewListener?) {
        resizeListener = listener
    }

    fun setICallOrderCancelApiListener(listener: ICallOrderCancelApiListener?) {
        cancelApiListener = listener
    }

    override fun callRequestCancelApi() {
        if (cancelApiListener != null) {
            cancelApiListener!!.callRequestCancelApi()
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
        var view = convertView as OrderProductItemViewHolder?
        if (view == null) {
            view = OrderProductItemViewHolder(parent?.context, glideManager)
        }
        // The cancel listener and the screen class are set on every bind, for recycled rows as
        // well as new ones.
        view.setICallOrderCancelApiListener(this)
        view.setIdentifyScreen(klass)
        view.setView(items[position])
        return view
    }

    interface IAdapterResizeParentListViewListener {
        open fun resizeParentListView()
    }

    interface ICallOrderCancelApiListener {
        open fun callRequestCancelApi()
    }

    init {
        items = ArrayList()
    }
}
