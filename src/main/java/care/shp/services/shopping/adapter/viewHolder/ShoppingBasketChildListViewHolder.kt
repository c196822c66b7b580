/*
 * Renders one delivery group of the shopping basket as a row that inflates its own layout, with
 * the group's product list view and three price totals. setView sums the checked products, each at
 * sale price times quantity plus the first option's price times quantity. It takes the group's fee
 * when anything is checked. The fee is zeroed when isDeliveryConditionMet finds that the checked
 * total reaches the group's threshold. The shipper label is hidden on every bind.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.library.util.ArrayUtil
import care.shp.library.util.MathUtil
import care.shp.model.server.SHPMallBasketListModel

class ShoppingBasketChildListViewHolder(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {
    private val tvShipper: TextView
    var lvView: ListView
    var llLayout: LinearLayout
    private val tvGoodsPrice: TextView
    private val tvShippingFee: TextView
    private val tvOrderPrice: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_child_list_basket_shopping, this)

        tvShipper = findViewById(R.id.tv_shipper)
        lvView = findViewById(R.id.lv_view)
        llLayout = findViewById(R.id.ll_layout)
        tvGoodsPrice = findViewById(R.id.tv_goods_price)
        tvShippingFee = findViewById(R.id.tv_shipping_fee)
        tvOrderPrice = findViewById(R.id.tv_order_price)
    }

    /**
     * Recomputes the same checked total as setView and compares it with dlvrCndtnAmt; a null group
     * or a threshold of 0 returns false, so no waiver applies. Example: two checked units at
     * 10,000 with a 2,000 option give 24,000, which meets a 20,000 threshold.
     */
    fun isDeliveryConditionMet(dlvrGrpVO: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO?): Boolean {
        // dlvrCndtnAmt is the threshold the checked goods total must reach
        if(dlvrGrpVO == null || dlvrGrpVO.dlvrCndtnAmt == 0) return false

        var tempDelPrice = 0;
        // prdList must not be null here, since the non-null assertion throws otherwise.
        dlvrGrpVO.prdList!!.forEach {
            if(it.isChecked) {
                tempDelPrice += it.saleAmt * it.qnty
                if(ArrayUtil.isNotNullAndEmpty(it.ordrPrdOptnList)) {
                    // Only the first option counts, charged once per unit of quantity.
                    tempDelPrice += (it.ordrPrdOptnList!![0].saleAmt * it.qnty)
                }
            }
        }

        return tempDelPrice >= dlvrGrpVO.dlvrCndtnAmt
    }


    fun setView(item: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO) {
        tvShipper.visibility = View.GONE

        val prdListBasketVO = item.prdList

        // A null or empty product list returns before any price text is set, so those views keep
        // what they showed before.
        if(prdListBasketVO.isNullOrEmpty()) return

        var shippingFee = 0;
        var checkedCount = 0

        var goodsPrice = 0
        for(i in prdListBasketVO.indices) {
            if(prdListBasketVO[i].isChecked) {
                checkedCount ++
                goodsPrice += (prdListBasketVO[i].saleAmt * prdListBasketVO[i].qnty)
                val ordrPrdOptnList = prdListBasketVO[i].ordrPrdOptnList
                if(ordrPrdOptnList != null && ordrPrdOptnList.isNotEmpty()) {
                    goodsPrice += (ordrPrdOptnList[0].saleAmt * prdListBasketVO[i].qnty)
                }
            }
        }

        //TODO 무료배송 조건이 맞다면 0 으로 처리
        // With nothing checked the fee shown is 0, so the order price equals the goods price.
        if(checkedCount > 0) {
            shippingFee = item.tempDlvrGrpDlvrAmt
        }
        // Runs after the checked-count step, so a met threshold overrides the fee taken from the
        // group.
        if(isDeliveryConditionMet(item)) {
            // The fee is 0 for this bind only; the model keeps the group's fee.
            shippingFee = 0
        }

        // Each amount goes through MathUtil with the pattern #,### and number_default_value as the
        // third argument.
        tvGoodsPrice.text = MathUtil.toNumFormatObject(goodsPrice, "#,###", context.getString(R.string.number_default_value))
        tvShippingFee.text = MathUtil.toNumFormatObject(shippingFee, "#,###", context.getString(R.string.number_default_value))
        // The order price is the goods total plus the final fee, e.g. 24,000 plus 0 when the
        // threshold is met.
        tvOrderPrice.text = MathUtil.toNumFormatObject((goodsPrice + shippingFee), "#,###", context.getString(R.string.number_default_value))
    }
}
