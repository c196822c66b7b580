/*
 * Tracks option combinations picked on a product detail screen and lists them as rows with
 * quantity and delete controls. isAddData collects one chosen option per option slot. Once every
 * slot is filled it builds a display record (ViewData) and an order record (OrdrPrdOptnListVO),
 * appends both at the same index and resizes the ListView. Delete and plus/minus clicks update
 * those records and report the change through IUpdateTotalPriceListener, which keeps the price
 * total in step.
 */
package care.shp.services.shopping.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import care.shp.common.utils.CommonUtil
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdOptnVO.PrdOptnList
import care.shp.model.server.SHPMallOrderRegisterModel
import care.shp.model.server.SHPMallOrderRegisterModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO
import care.shp.model.server.SHPMallOrderRegisterModel.ViewData
import care.shp.services.shopping.activity.ProductDetailActivity
import care.shp.services.shopping.adapter.viewHolder.ProductDetailItemViewHolder
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Objects

class ProductDetailItemAdapter(activity: ProductDetailActivity, lvView: ListView, price: Int, arraySize: Int) : BaseAdapter(), ProductDetailItemViewHolder.IItemClickListener {
    /**
     * The activity is held weakly and checked before each use. parentActivity is a strong
     * reference, used here only to build row views.
     */
    private val activity: WeakReference<ProductDetailActivity>
    private val listView: ListView
    /**
     * apiList and viewDataList run in parallel, so index i of each describes the same row, and
     * adds and deletes change both together.
     */
    val apiList: MutableList<OrdrPrdOptnListVO>
    private val viewDataList: MutableList<ViewData>
    private val optnName = StringBuilder()
    private val price: Int
    /**
     * One flag per option slot, and arraySize sets the number of slots.
     */
    private val optnCompleteFlagList: BooleanArray
    private val receivedDataList: SparseArray<PrdOptnList?>
    private var totalPriceListener: IUpdateTotalPriceListener? = null
    private val parentActivity: ProductDetailActivity = activity

    init {
        viewDataList = ArrayList()
        this.activity = WeakReference(activity)
        this.listView = lvView
        this.price = price
        apiList = ArrayList()
        optnCompleteFlagList = BooleanArray(arraySize)
        receivedDataList = SparseArray(arraySize)
    }

    interface IUpdateTotalPriceListener {
        fun updateTotalPriceView(isDelete: Boolean, isPlus: Boolean, data: ViewData)
    }

    fun setIUpdateTotalPriceListener(listener: IUpdateTotalPriceListener?) {
        totalPriceListener = listener
    }

    /**
     * Joins slot names 0..size-1 with " - " and sums their saleAmt. For example, slots "Red" (500)
     * and "L" (1000) give "Red - L" and an extra 1500, so viewAmt becomes price + 1500. A missing
     * slot key makes requireNonNull throw.
     */
    fun addSelectedOptionList(position: Int, receivedDataList: SparseArray<PrdOptnList?>) {
        optnName.setLength(0) //초기화
        var inspectionPrice = 0
        for (i in 0 until receivedDataList.size()) {
            optnName.append(Objects.requireNonNull<PrdOptnList?>(receivedDataList[i])!!.optnNm)
            if (i != receivedDataList.size() - 1) optnName.append(" - ")
            inspectionPrice += Objects.requireNonNull<PrdOptnList?>(receivedDataList[i])!!.saleAmt
        }
        val viewData = createViewData(inspectionPrice)
        // Only the slot at position, the one that completed the set, supplies the group, option
        // and sale amount of the order record.
        val orderList = createOrderOption(position, receivedDataList, viewData)
        // The total is told about the new row as an increase before the row is stored.
        totalPriceListener?.updateTotalPriceView(false, true, viewData)
        activity.get()?.getOptionSpinnerAdapter()?.initSpinnerText()
        apiList.add(orderList)
        viewDataList.add(viewData)
        notifyDataSetChanged()
        CommonUtil.setListViewHeightBasedOnChildren(listView)
    }

    /**
     * If the activity is gone, an order record with unset fields is returned.
     */
    fun createOrderOption(position: Int, receivedDataList: SparseArray<PrdOptnList?>, viewData: ViewData): OrdrPrdOptnListVO {
        val orderOptionList: SHPMallOrderRegisterModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO =
                OrdrPrdOptnListVO()
        val productActivity = activity.get()
        if (productActivity != null) {
            orderOptionList.optnGrpSeq = Objects.requireNonNull<PrdOptnList?>(receivedDataList[position])!!.optnGrpSeq
            orderOptionList.optnSeq = Objects.requireNonNull<PrdOptnList?>(receivedDataList[position])!!.optnSeq
            orderOptionList.qnty = viewData.viewQnty
            orderOptionList.saleAmt = Objects.requireNonNull<PrdOptnList?>(receivedDataList[position])!!.saleAmt
        }
        return orderOptionList
    }

    /**
     * If the activity is gone, a ViewData with default fields is returned. Otherwise quantity
     * starts at 1 and the image is the first main image's path, or null.
     */
    fun createViewData(inspectionPrice: Int): ViewData {
        val viewData = ViewData()
        val productActivity = activity.get()
        if (productActivity != null) {
            viewData.prdNm = productActivity.productInfoResponse?.prdNm ?: ""
            viewData.optnNm = optnName.toString()
            viewData.viewAmt = price + inspectionPrice
            viewData.viewQnty = 1
            viewData.filePath =
                    if (productActivity.productInfoResponse != null && productActivity.productInfoResponse!!.prdMainImg != null && !productActivity.productInfoResponse!!.prdMainImg!!
                                    .isEmpty()) productActivity.productInfoResponse!!.prdMainImg!![0].filePath else null
        }
        return viewData
    }

    override fun clickDeleteButton(position: Int) {
        // An out-of-range position is ignored, and removal only happens when a total-price
        // listener is set.
        if (position < apiList.size) {
            if (totalPriceListener != null) {
                totalPriceListener?.updateTotalPriceView(true, false, viewDataList[position])
                apiList.removeAt(position)
                viewDataList.removeAt(position)
                notifyDataSetChanged()
                CommonUtil.setListViewHeightBasedOnChildren(listView)
            }
        }
    }

    override fun clickPlusMinusButton(isPlus: Boolean, position: Int, data: ViewData) {
        if (totalPriceListener != null) {
            // Copies the row's new quantity into the matching order record before the total is
            // updated.
            apiList[position].qnty = data.viewQnty
            totalPriceListener?.updateTotalPriceView(false, isPlus, data)
        }
    }

    override fun getCount(): Int {
        return apiList.size
    }

    override fun getItem(position: Int): Any {
        return apiList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rowView = convertView
        val itemViewHolder: ProductDetailItemViewHolder
        itemViewHolder = if (rowView == null) ProductDetailItemViewHolder(parentActivity)
        else rowView as ProductDetailItemViewHolder
        itemViewHolder.iItemClickListener = this
        // Every control is tagged with the current position on each bind, since a recycled row may
        // carry an old one.
        itemViewHolder.ivDelete.tag = position
        itemViewHolder.ivCountMinus.tag = position
        itemViewHolder.ivCountPlus.tag = position
        itemViewHolder.setView(viewDataList[position])
        rowView = itemViewHolder
        return rowView
    }

    /**
     * Marks the slot and stores the item, then returns while any slot is still unset. For example,
     * with two slots, a pick for slot 0 waits and a pick for slot 1 adds the row. Afterwards the
     * flags reset but the stored items remain until each slot is picked again.
     */
    fun isAddData(position: Int, item: PrdOptnList) {
        optnCompleteFlagList[position] = true
        receivedDataList.append(position, item)
        for (flagCompleted in optnCompleteFlagList) {
            if (!flagCompleted) {
                return
            }
        }
        addSelectedOptionList(position, receivedDataList)
        Arrays.fill(optnCompleteFlagList, false)
    }

    /**
     * Linear scan of the added order records for a matching optnSeq.
     */
    fun isAlreadySelectOption(optnSeq: String): Boolean {
        for (optnInfo in apiList) {
            if (optnInfo.optnSeq == optnSeq) {
                return true
            }
        }
        return false
    }

}
