/*
 * Shows the receipt for a finished shop order. onCreate reads the order number from the launching
 * intent and binds the views, then asks the server for the order's finish details through
 * requestManager. The listener stores the reply in orderFinish and fills the receipt. If the reply
 * asks for a token refresh, the same request is sent again with the same listener. Back presses,
 * the action bar's left menu and the continue button all go to SHPMallActivity, and the order-list
 * button goes to OrderShippingActivity; both paths finish this screen.
 */
package care.shp.services.shopping.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.MathUtil
import care.shp.model.server.SHPMallOrderFinishModel
import care.shp.server.RequestManager

class OrderCompleteActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvOrderNumber: TextView
    private lateinit var tvReception: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvDestination: TextView
    private lateinit var tvPaymentMethod: TextView
    private lateinit var tvPaymentDate: TextView
    private lateinit var tvGoodsPrice: TextView
    private lateinit var tvShippingFee: TextView
    private lateinit var tvTotalPrice: TextView

    /**
     * Null until the finish request succeeds; while it is null, showOrderInfo fills only the order
     * number.
     */
    private var orderFinish: SHPMallOrderFinishModel.RS.SHPMallOrderFinishVO? = null
    /**
     * Set once in onCreate and reused for every retry of the finish request.
     */
    private lateinit var orderNumber: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_complete)

        initActionBar(false, getString(R.string.shopping_order_complete_title))
        getCustomActionBar()?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })

        // A missing extra becomes an empty string, which is still sent to the server as the order
        // number.
        orderNumber = intent.getStringExtra("payment_result_order_number") ?: ""
        // Views must be bound before the request goes out, since the listener writes into them.
        initView()

        // 완료API 호출
        requestManager.sendRequest(this, SHPMallOrderFinishModel(orderNumber), listener)

    }

    /**
     * 상/하단 버튼으로 쇼핑계속하기로 이동
     */
    override fun onHandleBackPressed() {
        // Back does not return to the payment screens; it clears the stack down to the shop
        // instead.
        goToShopping()
    }

    /**
     * 상단 View 초기화
     */
    private fun initView() {
        tvOrderNumber = findViewById(R.id.tv_order_number)

        val contentLayout = findViewById<LinearLayout>(R.id.view_order_info)
        tvReception = contentLayout.findViewById(R.id.tv_reception)
        tvPhoneNumber = contentLayout.findViewById(R.id.tv_phone_number)
        tvDestination = findViewById(R.id.tv_destination)
        tvPaymentMethod = findViewById(R.id.tv_payment_method)
        tvPaymentDate = findViewById(R.id.tv_payment_date)
        tvGoodsPrice = findViewById(R.id.tv_goods_price)
        tvShippingFee = findViewById(R.id.tv_shipping_fee)
        tvTotalPrice = findViewById(R.id.tv_total_price)

        // Button intialize
        findViewById<View>(R.id.btn_order_list).setOnClickListener(this)
        findViewById<View>(R.id.btn_shopping_continue).setOnClickListener(this)

        // 배송지 변경 버튼 Gone
        findViewById<View>(R.id.btn_change_destination).visibility = View.GONE
    }

    /**
     * 상세 데이터 표시
     */
    fun showOrderInfo() {
        tvOrderNumber.text = orderNumber
        orderFinish?.let {
            tvReception.text = it.rcvrNm
            tvPhoneNumber.text = it.rcvrPhoneNo
            tvDestination.text = "${it.dlvrAddr1} ${it.dlvrAddr2}"   // 배송지
            tvPaymentMethod.text = it.pymntTyp
            tvPaymentDate.text = it.pymntDtm
            // The "#,###" pattern groups thousands, so 12500 is shown as 12,500.
            tvGoodsPrice.text = MathUtil.toNumFormatObject(it.prdAmt, "#,###", getString(R.string.number_default_value))
            tvShippingFee.text = MathUtil.toNumFormatObject(it.dlvrAmt, "#,###", getString(R.string.number_default_value))
            tvTotalPrice.text = MathUtil.toNumFormatObject(it.totAmt, "#,###", getString(R.string.number_default_value))
        }
    }

    /**
     * 주문내역 목록이동
     */
    fun goToOrderList(){
        var intent =  Intent(this, OrderShippingActivity::class.java)
        intent.putExtra("move_shp_mall_main", true)
        startActivity(intent)
        // finish removes the receipt, so back from the order list does not land here again.
        finish()
    }

    /**
     * 쇼핑계속하기
     */
    fun goToShopping(){
        var intent =  Intent(this, SHPMallActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing SHPMallActivity in the task and drops the
        // activities above it, instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    /**
     * 목록보기 or 쇼핑계속하기 버튼
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_order_list -> goToOrderList()
            R.id.btn_shopping_continue -> goToShopping()
        }
    }

    /**
     * 주문완료 API 이벤트 리스너
     */
    private val listener = object : IHTTPListener() {

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, needRefreshToken: Boolean) {
            // With needRefreshToken set, the result is not read. The same request is re-sent with
            // this listener, and only a later reply without the flag fills the screen.
            if (needRefreshToken) {
                requestManager.sendRequest(this@OrderCompleteActivity, SHPMallOrderFinishModel(orderNumber), this)
            } else {
                // The cast relies on this listener only being used for SHPMallOrderFinishModel
                // requests.
                val data = result as SHPMallOrderFinishModel.RS
                orderFinish = data.ordrFinish
                showOrderInfo()
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, statusCode: String?, errorMessage: String?, result: Any?) {
            // Code "9904" gets its own alert, whose left button returns to the shop. Every other
            // code goes to the common fail dialog, and the user stays on this screen.
            if (statusCode == "9904") { //쇼핑몰 메인으로 이동
                DialogUtil.showAlertDialog(this@OrderCompleteActivity, getString(R.string.shopping_wrong_order_finish), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        goToShopping()
                    }
                })
            }else {
                DialogUtil.showFailDialog(this@OrderCompleteActivity, statusCode, null)
            }
        }
    }
}
