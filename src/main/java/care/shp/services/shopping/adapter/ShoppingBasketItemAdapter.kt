/*
 * Supplies the product rows of one basket group to a ListView and passes row events to listeners
 * that the owner sets. Each row is a ShoppingBasketChildViewHolder bound with the adapter's own
 * index. After addAll, a one-time layout callback measures the full list height, stores it in the
 * caller's SparseIntArray and asks the parent to resize. The ListView must be attached through
 * setListViewOfListAdapter before addAll, or no measurement runs.
 */
package care.shp.services.shopping.adapter

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.ListView

import care.shp.R
import care.shp.model.server.SHPMallBasketListModel
import care.shp.services.shopping.adapter.viewHolder.ShoppingBasketChildViewHolder

import com.bumptech.glide.RequestManager

class ShoppingBasketItemAdapter(
    private val context: Context,
    private val index: Int, // Adapter index
    private val glideManager: RequestManager
) : BaseAdapter(), ShoppingBasketChildViewHolder.IChildCheckBoxListener,
    ShoppingBasketChildViewHolder.IPlusMinusNotifyListener {
    /**
     * Backing rows for getCount, getItem and getView. addAll appends to them, so clearAll must run
     * before a reload or rows are duplicated.
     */
    private val items = mutableListOf<SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO>()

    private var resizeParentListener: IAdapterResizeParentListViewListener? = null
    private var plusMinusNotifyListener: IAdapterPlusMinusNotifyListener? = null
    private var childCheckBoxListener: IChildCheckBoxListener? = null

    /**
     * While this is null, addAll registers no layout callback and measureListView returns 0.
     */
    private var listView: ListView? = null

    fun measureListView(): Int {
        return measureListViewHeight(listView)
    }

    /**
     * The index argument, not the constructor's index, is the key under which the measured height
     * is stored in heightArray.
     */
    fun addAll(
        list: List<SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO>?,
        index: Int,
        heightArray: SparseIntArray
    ) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }

        // The listener removes itself after its first call, so each addAll measures only once,
        // after the next layout pass.
        listView?.apply {
            this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    heightArray.append(index, measureListView())
                    notifyParentResize()

                    this@apply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    fun notifyParentResize() {
        resizeParentListener?.resizeParentListView()
    }

    /**
     * Builds a fresh row for each position through the list's own adapter, measures it with the
     * list width as an upper bound and unbounded height, then adds one margin_4dp gap between each
     * pair of rows. For example, 3 rows of 100px with an 8px gap give 300 + 2*8 = 316. The result
     * is written into the list's layout height, so an empty adapter sets the height to 0.
     */
    fun measureListViewHeight(listView: ListView?): Int {
        listView?.also {
            val listAdapter: Adapter? = it.adapter

            listAdapter?.let { adapter ->
                val desiredWidth =
                    View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.AT_MOST)
                var totalHeight = 0
                val count = adapter.count
                for (i in 0 until count) {
                    // Passing null as convertView forces a new row, so measuring never disturbs
                    // rows that are on screen.
                    val view = adapter.getView(i, null, it)
                    view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)

                    totalHeight += view.measuredHeight
                }

                val spaceHeight = context.resources.getDimensionPixelSize(R.dimen.margin_4dp)
                val params = it.layoutParams
                params.height = totalHeight + (spaceHeight * maxOf(adapter.count - 1, 0))
                it.layoutParams = params
                it.requestLayout()

                // A non-positive height is returned as 0. A null list or a null adapter also ends
                // at 0 below.
                return if (params.height > 0) {
                    params.height
                } else {
                    0
                }
            }
        }

        return 0
    }

    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getCount() = items.count()
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()
    /**
     * A recycled convertView is cast straight to ShoppingBasketChildViewHolder, so this list must
     * only hold rows made here. Both listeners are set again on every bind.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = if (convertView != null) {
            convertView as ShoppingBasketChildViewHolder
        } else {
            ShoppingBasketChildViewHolder(parent?.context, glideManager)
        }
        view.setView(index, items[position])
        view.setIChildCheckBoxListener(this)
        view.setITotalValueNotifyListener(this)

        return view
    }

    /**
     * After forwarding the change, the whole list is rebound so the rows show the new values.
     */
    override fun notifyValueByPlusMinus(pIndex: Int, isNotifyTotalView: Boolean, totalPrice: Int) {
        plusMinusNotifyListener?.notifyValueByPlusMinus(pIndex, isNotifyTotalView, totalPrice)
        notifyDataSetChanged()
    }

    /**
     * Adds this adapter's index, so the receiver can tell which group the toggled row belongs to.
     */
    override fun onChildCheckedChangedForDelete(isChecked: Boolean, price: Int) {
        childCheckBoxListener?.onChildCheckedChangedForDelete(index, isChecked, price)
    }

    fun setIAdapterResizeParentListViewListener(listener: IAdapterResizeParentListViewListener?) {
        resizeParentListener = listener
    }

    fun setIAdapterTotalValueNotifyListener(listener: IAdapterPlusMinusNotifyListener?) {
        plusMinusNotifyListener = listener
    }

    fun setIChildCheckBoxListener(listener: IChildCheckBoxListener?) {
        childCheckBoxListener = listener
    }

    /**
     * Only the first non-null ListView is kept, and later calls cannot replace it.
     */
    fun setListViewOfListAdapter(lvView: ListView?) {
        listView = listView ?: lvView
    }

    interface IAdapterResizeParentListViewListener {
        fun resizeParentListView()
    }

    interface IAdapterPlusMinusNotifyListener {
        /**
         * @param pIndex (adapter index)/position
         */
        fun notifyValueByPlusMinus(pIndex: Int, isNotifyTotalView: Boolean, totalPrice: Int)
    }

    interface IChildCheckBoxListener {
        /**
         * @param pIndex (adapter index)
         * @param price 전달받은 주문했을때의 가격
         */
        fun onChildCheckedChangedForDelete(pIndex: Int, isChecked: Boolean, price: Int)
    }
}
