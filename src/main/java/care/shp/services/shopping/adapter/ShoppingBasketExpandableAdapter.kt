/*
 * Backs an ExpandableListView of delivery groups in a shopping basket: each group row shows one
 * DlvrGrpVO with a checkbox, and its single child row hosts a nested ShoppingBasketItemAdapter
 * listing that group's products. Product and group check changes, and quantity changes, arrive
 * through listener callbacks from the parent view holders and the nested adapters. Each callback
 * resets the group's tempDlvrGrpDlvrAmt, zeroes it when checked products reach dlvrCndtnAmt, then
 * passes a price value to the total-value listener and refreshes every row. heightArray is shared
 * by all nested adapters, and grayViewHeight is measured once from the first laid-out child row.
 */
package care.shp.services.shopping.adapter

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView

import care.shp.model.server.SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO
import care.shp.model.server.SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO
import care.shp.services.shopping.adapter.viewHolder.ShoppingBasketChildListViewHolder
import care.shp.services.shopping.adapter.viewHolder.ShoppingBasketParentViewHolder

import com.bumptech.glide.RequestManager

/**
 * @desc Shopping Basket Expandable List Adapter
 */
class ShoppingBasketExpandableAdapter(glideManager: RequestManager) :
    BaseExpandableListAdapter(),
    ShoppingBasketParentViewHolder.IParentCheckBoxListener, ShoppingBasketItemAdapter.IChildCheckBoxListener,
    ShoppingBasketItemAdapter.IAdapterPlusMinusNotifyListener,
    ShoppingBasketItemAdapter.IAdapterResizeParentListViewListener {
    /**
     * Groups in display order; every groupPosition or pIndex in this class indexes straight into
     * this list.
     */
    val list: MutableList<DlvrGrpVO> = ArrayList()
    /**
     * The same instance is handed to every nested adapter in getChildView and is emptied only by
     * initHeightArray.
     */
    val heightArray = SparseIntArray()
    /**
     * Zero means not yet measured; getChildView keeps trying to measure until a layout pass sets
     * it.
     */
    var grayViewHeight = 0
        private set

    private var resizeParentListViewListener: IAAdapterResizeParentListViewListener? = null
    private var totalValueNotifyListener: IAAdapterTotalValueNotifyListener? = null
    private var initSettingCheckBoxListener: IAAdapterInitSettingCheckBoxListener? = null
    private val requestManager: RequestManager = glideManager

    /**
     * Sums dlvrGrpPrdAmt over the given groups, resets each fee to its original value and zeroes
     * it where the threshold is met, then reports the sum. For example, groups with product
     * amounts 10000 and 5000 report 15000. Because addAll passes only the new batch, the reported
     * sum covers that batch and not the whole list.
     */
    fun recalculateDeliveryAmounts(dlvrGrpList: List<DlvrGrpVO>?) {
        // Null or empty input returns before any listener call or refresh.
        if (dlvrGrpList.isNullOrEmpty()) return

        var totalAmount = 0
        val groupCount = dlvrGrpList.size
        for (i in 0 until groupCount) {
            // Sum up group product amounts
            totalAmount += dlvrGrpList[i].dlvrGrpPrdAmt

            // Reset to original delivery amount
            dlvrGrpList[i].tempDlvrGrpDlvrAmt = dlvrGrpList[i].dlvrGrpOrgDlvrAmt

            // Check if delivery is free
            val isFreeDelivery = isDeliveryConditionMet(dlvrGrpList[i])
            // The check must come after the reset so that a free group ends at zero rather than at
            // its old value.
            if (isFreeDelivery) {
                dlvrGrpList[i].tempDlvrGrpDlvrAmt = 0
            }
        }

        // Notify total value changed
        notifyTotalValueChanged(true, totalAmount)
    }

    /**
     * A null batch is ignored entirely, with no recalculation or refresh.
     */
    fun addAll(items: List<DlvrGrpVO>?) {
        if (items != null) {
            list.addAll(items)
            recalculateDeliveryAmounts(items)
            notifyDataSetChanged()
        }
    }

    /**
     * Counts checked products first, so unchecking zeroes the fee only when no product in the
     * group stays checked; any other case restores the original fee. If one product remains
     * checked after an uncheck, the original fee is kept. A null prdList throws here.
     */
    fun updateGroupDeliveryAmount(isChecked: Boolean, groupPosition: Int): Int {
        // Get all products in the group
        val prdList: List<PrdListVO> = list[groupPosition].prdList!!

        // Count the checked products
        var anyChecked = 0
        for (prdVO in prdList) {
            if (prdVO.isChecked) {
                anyChecked++
            }
        }

        // Update delivery amount based on selection state
        if (isChecked) {
            list[groupPosition].tempDlvrGrpDlvrAmt = list[groupPosition].dlvrGrpOrgDlvrAmt
        } else if (anyChecked == 0) {
            list[groupPosition].tempDlvrGrpDlvrAmt = 0
        } else {
            list[groupPosition].tempDlvrGrpDlvrAmt = list[groupPosition].dlvrGrpOrgDlvrAmt
        }
        return list[groupPosition].tempDlvrGrpDlvrAmt
    }

    /**
     * Whole-group toggle: the fee simply follows the group checkbox, original when checked and
     * zero when unchecked.
     */
    fun applyGroupDeliveryAmount(isChecked: Boolean, groupPosition: Int): Int {
        if (isChecked) {
            list[groupPosition].tempDlvrGrpDlvrAmt = list[groupPosition].dlvrGrpOrgDlvrAmt
        } else {
            list[groupPosition].tempDlvrGrpDlvrAmt = 0
        }
        return list[groupPosition].tempDlvrGrpDlvrAmt
    }

    fun clearAll() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the product at childPosition, or the Int 0 when the group has no product list.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        var serializable: Any? = 0
        if (null != list[groupPosition].prdList) {
            serializable = list[groupPosition].prdList!![childPosition]
        }
        return serializable
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids come from position only; hasStableIds returns false, so they are not kept across
        // data changes.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // A fresh nested adapter is built on every bind, even when convertView is reused, so the
        // product list is rebuilt from list each time.
        var adapter: ShoppingBasketItemAdapter? = null
        val holder: ShoppingBasketChildListViewHolder
        if (convertView != null) {
            holder = convertView as ShoppingBasketChildListViewHolder
        } else {
            // With no view to reuse, a null parent throws here.
            holder = ShoppingBasketChildListViewHolder(parent!!.context)
        }
        val context = parent?.context
        if (context != null) {
            adapter = ShoppingBasketItemAdapter(context, groupPosition, requestManager)
        }
        if (adapter != null) {
            holder.lvView.adapter = adapter
            // This adapter registers itself for the nested adapter's resize, total-value and
            // child-check callbacks.
            adapter.setIAdapterResizeParentListViewListener(this)
            adapter.setIAdapterTotalValueNotifyListener(this)
            adapter.setIChildCheckBoxListener(this)
            adapter.setListViewOfListAdapter(holder.lvView)
            adapter.clearAll()
            adapter.addAll(list[groupPosition].prdList, groupPosition, heightArray)
            holder.setView(list[groupPosition])
        }

        // 여기서 grayViewHeight 를 구한다.
        if (grayViewHeight == 0) {
            // The height is only known after layout, so a one-shot global layout listener reads it
            // and removes itself; if several children bind before the first layout pass, each adds
            // its own listener.
            val llLayout = holder.llLayout
            val vto = llLayout.viewTreeObserver
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    grayViewHeight = llLayout.measuredHeight
                    llLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        return holder
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group has exactly one child row, the nested product list, or none when prdList is
        // null.
        return if ((null == list[groupPosition].prdList)) 0 else 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return list[groupPosition]
    }

    override fun getGroupCount(): Int {
        return (list.size)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {
        val exListView = parent as ExpandableListView
        // Every group is expanded each time its row is drawn, so groups stay open.
        exListView.expandGroup(groupPosition)
        val holder: ShoppingBasketParentViewHolder
        if (null != convertView) {
            holder = convertView as ShoppingBasketParentViewHolder
        } else {
            val context = exListView.context
            holder = ShoppingBasketParentViewHolder(context)
        }
        // The divider line is hidden only for the first group.
        if (groupPosition == 0) {
            holder.vLine.visibility = View.GONE
        } else {
            holder.vLine.visibility = View.VISIBLE
        }

        // 부모의 checkBox 이벤트 처리를 위한 세팅
        holder.cbCheck.tag = groupPosition
        holder.setIParentCheckBoxListener(this)
        holder.setView(list[groupPosition])
        return holder
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * The price goes to the listener only when the flag is set, but notifyDataSetChanged always
     * runs so group headers redraw their fee.
     */
    fun notifyTotalValueChanged(isNotifyTotalView: Boolean, totalPrice: Int) {
        if (isNotifyTotalView) {
            totalValueNotifyListener?.onNotifyTotalValue(totalPrice)
        }
        // set parent group text
        notifyDataSetChanged()
    }

    interface IAAdapterTotalValueNotifyListener {
        fun onNotifyTotalValue(totalPrice: Int)
    }

    /**
     * Sums quantity times sale price plus quantity times the first option's sale price over every
     * product, whatever its prior check state, then sends the sum positive when checking and
     * negative when unchecking. For example, quantity 2 at 1000 with a 500 option gives 3000, so
     * unchecking all sends -3000.
     */
    fun setAllParentViewAllItemCheck(isCheck: Boolean) {
        val groupCount: Int = list.size
        var totalPrice = 0
        for (i in 0 until groupCount) {
            list[i].isChecked = isCheck

            if (isCheck) {
                list[i].tempDlvrGrpDlvrAmt = list[i].dlvrGrpOrgDlvrAmt
            } else {
                list[i].tempDlvrGrpDlvrAmt = 0
            }

            val prdList = list[i].prdList
            if (null != prdList) {
                val childCount = prdList.size
                for (j in 0 until childCount) {
                    // 수량 * (상품가격 + 옵션가격)
                    var price = prdList[j].qnty * prdList[j].saleAmt

                    if (!prdList[j].ordrPrdOptnList.isNullOrEmpty()) {
                        price += prdList[j].ordrPrdOptnList!![0].saleAmt * prdList[j].qnty
                    }

                    totalPrice += price
                }
            }
            // Products must be updated before the threshold check, which sums checked products
            // only.
            setGroupProductsChecked(i, isCheck)

            // 조건 충족 시 배송비 0으로
            val isFreeDelivery = isDeliveryConditionMet(i)
            if (isFreeDelivery) {
                list[i].tempDlvrGrpDlvrAmt = 0
            }
        }
        if (isCheck) {
            notifyTotalValueChanged(true, totalPrice)
        } else {
            notifyTotalValueChanged(true, -totalPrice)
        }
    }

    fun setGroupProductsChecked(pIndex: Int, isCheck: Boolean) {
        // A group without a product list is left unchanged.
        val prdList: List<PrdListVO> = list[pIndex].prdList ?: return
        for (i in prdList.indices) {
            prdList[i].isChecked = isCheck
        }
    }

    fun initHeightArray() {
        heightArray.clear()
    }

    fun setIAAdapterResizeParentListViewListener(listener: IAAdapterResizeParentListViewListener?) {
        resizeParentListViewListener = listener
    }

    fun setIAAdapterTotalValueNotifyListener(listener: IAAdapterTotalValueNotifyListener?) {
        totalValueNotifyListener = listener
    }

    fun setIInitSettingCheckBoxListener(listener: IAAdapterInitSettingCheckBoxListener?) {
        initSettingCheckBoxListener = listener
    }

    interface IAAdapterResizeParentListViewListener {
        fun resizeParentListView()
    }

    interface IAAdapterInitSettingCheckBoxListener {
        fun onInitSettingCheckBox(isChecked: Boolean)
    }

    /**
     * The delta counts only products whose state actually flips: checking adds the unchecked ones
     * and unchecking subtracts the checked ones. For example, with a checked 1000 product and an
     * unchecked 2000 product, checking the group sends +2000.
     */
    override fun onParentCheckedChangedForDelete(pIndex: Int, isChecked: Boolean) {
        // 그룹의 checkBox 가 변경되면 되면 차일드들의 checkbox 도 모두 변경
        // 그에 따른 amt 정보 변경
        applyGroupDeliveryAmount(isChecked, pIndex)
        val prdList = list[pIndex].prdList!!
        var totalPrice = 0
        for (i in prdList.indices) {
            // 수량 * (상품가격 + 옵션가격)
            var price = prdList[i].qnty * prdList[i].saleAmt

            if (!prdList[i].ordrPrdOptnList.isNullOrEmpty()) {
                price += prdList[i].ordrPrdOptnList!![0].saleAmt * prdList[i].qnty
            }

            if (isChecked) {
                if (!prdList.get(i).isChecked) {
                    totalPrice += price
                }
            } else {
                if (prdList[i].isChecked) {
                    totalPrice -= price
                }
            }
        }
        // This has to follow the loop, which reads each product's state from before the change.
        setGroupProductsChecked(pIndex, isChecked)
        // Reports whether every group is now checked, for the select-all checkbox.
        notifyInitSettingCheckBox(isAllGroupsChecked())
        // 조건 충족 시 배송비 0으로
        val isFreeDelivery = isDeliveryConditionMet(pIndex)
        if (isFreeDelivery) {
            list[pIndex].tempDlvrGrpDlvrAmt = 0
        }
        notifyTotalValueChanged(true, totalPrice)
    }

    private fun notifyInitSettingCheckBox(isAllCheckBoxChecked: Boolean) {
        initSettingCheckBoxListener?.onInitSettingCheckBox(isAllCheckBoxChecked)
    }

    override fun onChildCheckedChangedForDelete(pIndex: Int, isChecked: Boolean, price: Int) {
        // amt 정보 변경
        updateGroupDeliveryAmount(isChecked, pIndex)
        // The group checkbox mirrors whether all of its products are checked; the price delta from
        // the nested adapter is forwarded unchanged.
        list[pIndex].isChecked = isGroupAllChecked(pIndex)
        notifyInitSettingCheckBox(isAllGroupsChecked())
        val isFreeDelivery = isDeliveryConditionMet(pIndex)
        if (isFreeDelivery) {
            list[pIndex].tempDlvrGrpDlvrAmt = 0
        }
        notifyTotalValueChanged(true, price)
    }

    private fun isGroupAllChecked(pIndex: Int): Boolean {
        // An empty product list counts as all checked; a null list throws.
        val size = list[pIndex].prdList!!.size
        var isAllCheck = true
        for (i in 0 until size) {
            if (!list[pIndex].prdList!!.get(i).isChecked) {
                isAllCheck = false
                break
            } else {
                isAllCheck = true
            }
        }
        return isAllCheck
    }

    /**
     * An empty group list counts as all checked.
     */
    private fun isAllGroupsChecked(): Boolean {
        for (dlvrGrpVO in list) {
            if (!dlvrGrpVO.isChecked) return false
        }
        return true
    }

    private fun isDeliveryConditionMet(pIndex: Int): Boolean = isDeliveryConditionMet(list[pIndex])

    /**
     * Returns true when the sum for checked products reaches dlvrCndtnAmt, counting only the first
     * option of each product. For example, with a threshold of 30000, a checked product of
     * quantity 3 at 9000 with a 1000 option sums to 30000 and qualifies.
     */
    private fun isDeliveryConditionMet(group: DlvrGrpVO): Boolean {
        // dlvrCndtnAmt 이 0원이면 무료배송 조건 없음
        if (0 == group.dlvrCndtnAmt) {
            return false
        }

        // 체크된 상품들의 총액 계산
        var productsTotalAmt = 0
        for (prd in group.prdList!!) {
            if (prd.isChecked) {
                // 수량 * (상품가격 + 옵션가격)
                var price = prd.qnty * prd.saleAmt

                if (!prd.ordrPrdOptnList.isNullOrEmpty()) {
                    price += prd.ordrPrdOptnList!![0].saleAmt * prd.qnty
                }
                productsTotalAmt += price
            }
        }

        // 조건 충족 여부 확인
        return productsTotalAmt >= group.dlvrCndtnAmt
    }

    // 수량변경
    override fun notifyValueByPlusMinus(pIndex: Int, isChecked: Boolean, totalPrice: Int) {
        // The fee is restored only for a checked product; for an unchecked one the current fee
        // stays before the threshold check.
        if (isChecked) {
            list[pIndex].tempDlvrGrpDlvrAmt = list[pIndex].dlvrGrpOrgDlvrAmt
        }

        val isFreeDelivery = isDeliveryConditionMet(pIndex)
        if (isFreeDelivery) {
            list[pIndex].tempDlvrGrpDlvrAmt = 0
        }

        // An unchecked product's quantity change does not reach the total listener, but the rows
        // still refresh.
        notifyTotalValueChanged(isChecked, totalPrice)
    }

    /**
     * Relays the nested adapter's resize request to the outer listener, if one is registered.
     */
    override fun resizeParentListView() {
        resizeParentListViewListener?.resizeParentListView()
    }

    companion object
}
