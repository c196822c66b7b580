/*
 * Outer list of shipping groups, where each row holds an inner ListView filled by a new
 * OrderProductItemAdapter on every bind. The inner adapters report back through this adapter.
 * Their resize requests go to IAAdapterResizeParentListViewListener, and their cancel requests
 * become cancelOrder on IAAdapterOrderCancelApiListener. Measured heights are collected for
 * callers to size the outer list. These are each inner list's height in heightArray, keyed by row
 * position, plus the first measured heights of the shipper text and the gray layout.
 */
package care.shp.services.shopping.adapter

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import care.shp.model.data.UserOrderData
import care.shp.services.shopping.adapter.viewHolder.OrderProductListViewHolder
import com.bumptech.glide.RequestManager

class OrderProductListAdapter(private val klass: Class<*>, private val glideManager: RequestManager) : BaseAdapter(), OrderProductItemAdapter.IAdapterResizeParentListViewListener, OrderProductItemAdapter.ICallOrderCancelApiListener {
    private val items: MutableList<UserOrderData.ShippingListItem>
    /**
     * Stays 0 until the first layout after a bind, and while it is 0 each getView registers
     * another measuring listener.
     */
    var shippingTextViewHeight = 0
        private set
    var grayViewHeight = 0
        private set
    private var resizeListener: IAAdapterResizeParentListViewListener? = null
    /**
     * Filled by the inner adapters' layout listeners. Binding a row again replaces the entry for
     * that position.
     */
    val heightArray: SparseIntArray
    private var cancelListener: IAAdapterOrderCancelApiListener? = null
    fun addAll(list: List<UserOrderData.ShippingListItem>?) {
        if (list == null) {
            return
        }
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun resizeParentListView() {
        if (resizeListener != null) {
            resizeListener!!.resizeParentListView()
        }
    }

    override fun callRequestCancelApi() {
        if (cancelListener != null) {
            cancelListener!!.cancelOrder()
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
        var view = convertView as OrderProductListViewHolder?
        if (view == null) {
            view = OrderProductListViewHolder(parent?.context)
        }
        // A fresh inner adapter is made even for a recycled row, so no inner item state carries
        // over between bindings.
        var adapter: OrderProductItemAdapter? = null
        // With no parent context the inner list is given a null adapter.
        if (parent?.context != null) {
            adapter = OrderProductItemAdapter(parent.context, klass, glideManager)
            adapter.setIAdapterResizeParentListViewListener(this)
            adapter.setICallOrderCancelApiListener(this)
            adapter.setListViewOfListAdapter(view.lvView)
            adapter.clearAll()
            // Passes this row's position and the shared heightArray so the inner adapter can
            // record its height under this row's key.
            adapter.addAll(items[position].prdList, position, heightArray)
        }
        view.lvView.adapter = adapter
        view.setView(items[position])
        // If several rows bind before the first layout, each registers a listener, and each one
        // writes its own view's height.
        if (shippingTextViewHeight == 0) {
            val tvShipper = view.tvShipper
            tvShipper.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    shippingTextViewHeight = tvShipper.measuredHeight
                    tvShipper.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        if (grayViewHeight == 0) {
            val llLayout = view.llLayout
            llLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    grayViewHeight = llLayout.measuredHeight
                    llLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        return view
    }

    fun setIAAdapterOrderCancelApiListener(listener: IAAdapterOrderCancelApiListener?) {
        cancelListener = listener
    }

    fun setIAAdapterResizeParentListViewListener(listener: IAAdapterResizeParentListViewListener?) {
        resizeListener = listener
    }

    interface IAAdapterResizeParentListViewListener {
        open fun resizeParentListView()
    }

    interface IAAdapterOrderCancelApiListener {
        open fun cancelOrder()
    }

    init {
        items = ArrayList()
        heightArray = SparseIntArray()
    }
}
