/*
 * Backs a list of mall products, drawing each row with a CustomGifShoppingView and turning a row
 * click into the tapped product's prdSeq for a registered listener. addList appends and clearList
 * empties, and both refresh the list right away. getView reuses a recycled row when one is given,
 * and it removes the top margin from the first row only.
 */
package care.shp.services.shopping.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import care.shp.R
import care.shp.model.server.SHPMallPrdListModel
import care.shp.services.shopping.customview.CustomGifShoppingView
import com.bumptech.glide.RequestManager

class BaseShoppingListAdapter(private val glideManager: RequestManager) : BaseAdapter(), CustomGifShoppingView.OnViewClickListener {
    private val productList: MutableList<SHPMallPrdListModel.RS.SHPMallPrdList>
    private var moveProductDetailListener: IMoveProductDetailListener? = null
    /**
     * A null list is ignored. Otherwise the items go after the ones already held rather than
     * replacing them.
     */
    fun addList(list: List<SHPMallPrdListModel.RS.SHPMallPrdList>?) {
        if (list == null) {
            return
        }
        productList.addAll(list)
        notifyDataSetChanged()
    }

    fun clearList() {
        productList.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return productList.size
    }

    override fun getItem(position: Int): Any {
        return productList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView as CustomGifShoppingView?
        if (view == null) {
            view = CustomGifShoppingView(parent?.context, glideManager)
            // The click listener is set only when a row is created, because a recycled row already
            // carries it.
            view.viewClickListener = this
        }
        val clLayout = view.getmClLayout()
        // The position tag is set again on every bind, because a recycled row may last have shown
        // another position.
        clLayout.tag = position
        val layoutParams = clLayout.layoutParams as LinearLayout.LayoutParams
        // For example, position 0 gets 0 and position 3 gets the 16dp dimension in pixels. With no
        // parent context the margin falls back to 0.
        layoutParams.topMargin = if (position == 0) 0 else parent?.context?.resources?.getDimensionPixelSize(R.dimen.common_margin_16dp) ?: 0
        clLayout.layoutParams = layoutParams
        view.setDataView(productList[position])
        return view
    }

    override fun onViewClick(index: Int) {
        // The index goes straight into productList. With no listener registered the click is
        // dropped.
        moveProductDetailListener?.onMoveProductDetailActivity(productList[index].prdSeq)
    }

    interface IMoveProductDetailListener {
        open fun onMoveProductDetailActivity(prdSeq: String?)
    }

    fun setIMoveProductDetailListener(moveProductDetailListener: IMoveProductDetailListener?) {
        this.moveProductDetailListener = moveProductDetailListener
    }

    init {
        productList = ArrayList()
    }
}
