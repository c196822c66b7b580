/*
 * Shows one delivery group: the shipper name, the product total, the shipping fee and the order
 * total, each formatted with the pattern #,###. lvView and llLayout are public and are only looked
 * up here. Filling the product list is left to the caller, since setView touches only the text
 * fields.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.library.util.MathUtil
import care.shp.model.data.UserOrderData

class OrderProductListViewHolder(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) :
    LinearLayout(context, attrs, defStyleAttr) {


    var tvShipper: TextView
    var lvView: ListView
    var llLayout: LinearLayout
    private val goodsPriceText: TextView
    private val shippingFeeText: TextView
    private val orderPriceText: TextView

    init {
        inflate(context, R.layout.view_order_product_payment, this)

        tvShipper = findViewById(R.id.tv_shipper)
        lvView = findViewById(R.id.lv_view)
        llLayout = findViewById(R.id.ll_layout)
        goodsPriceText = findViewById(R.id.tv_goods_price)
        shippingFeeText = findViewById(R.id.tv_shipping_fee)
        orderPriceText = findViewById(R.id.tv_order_price)
    }

    /**
     * The amounts are set straight from dlvrGrpPrdAmt, dlvrGrpDlvrAmt and dlvrGrpTotAmt. The order
     * total is taken as given and not computed from the other two.
     */
    fun setView(item: UserOrderData.ShippingListItem) {
        tvShipper.text = item.dlvrGrpNm

        goodsPriceText.text = MathUtil.toNumFormatObject(
            item.dlvrGrpPrdAmt,
            "#,###",
            context.getString(R.string.number_default_value)
        )

        shippingFeeText.text = MathUtil.toNumFormatObject(
            item.dlvrGrpDlvrAmt,
            "#,###",
            context.getString(R.string.number_default_value)
        )

        orderPriceText.text = MathUtil.toNumFormatObject(
            item.dlvrGrpTotAmt,
            "#,###",
            context.getString(R.string.number_default_value)
        )

    }

}
