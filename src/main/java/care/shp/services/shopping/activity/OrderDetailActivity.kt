/*
 * Shows one past order, passed in as a UserOrderData extra, and lets the user cancel it. onCreate
 * reads the extra, then initView binds the views and decides whether the cancel row is wired.
 * setView copies the order fields into the views and fills an OrderProductListAdapter with the
 * delivery groups. The adapter calls back into resizeParentListView to size the list from heights
 * it has measured, and into cancelOrder, which shares the confirm dialog with the cancel button. A
 * confirmed cancel sends the order sequence through requestManager; on success the activity
 * returns RESULT_OK to its caller and finishes.
 */
package care.shp.services.shopping.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.MathUtil
import care.shp.model.data.UserOrderData
import care.shp.model.server.SHPMallOrderCancelModel
import care.shp.services.shopping.adapter.OrderProductListAdapter
import com.bumptech.glide.Glide

class OrderDetailActivity : BaseActivity(), View.OnClickListener,
        OrderProductListAdapter.IAAdapterResizeParentListViewListener,
        OrderProductListAdapter.IAAdapterOrderCancelApiListener {

    // Variables
    private var orderData: UserOrderData? = null
    /**
     * Copied from the order data in setView. It is sent as-is in every cancel request, including
     * the retry after a token refresh.
     */
    private var orderSeq: String? = null
    /**
     * Kept as a field so resizeParentListView can read the heights and view sizes the adapter
     * records.
     */
    private var productAdapter: OrderProductListAdapter? = null

    // Views
    private lateinit var tvDate: TextView
    private lateinit var tvOrderNumber: TextView
    private lateinit var listView: ListView
    private lateinit var tvReception: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvDestination: TextView
    private lateinit var tvPaymentMethod: TextView
    private lateinit var tvPaymentDate: TextView
    private lateinit var tvGoodsPrice: TextView
    private lateinit var tvShippingFee: TextView
    private lateinit var tvTotalPrice: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        initActionBar(false, getString(R.string.shopping_order_detail_title))

        if (intent != null)
            // Read before initView, which needs it to decide whether cancelling is offered.
            orderData = intent.getSerializableExtra("shopping_order_detail") as UserOrderData

        // initView must run before setView, because setView writes into the views that initView
        // binds.
        initView()
        setView()
    }

    /**
     * view 메소드
     */
    private fun initView() {
        // Declare views
        tvDate = findViewById(R.id.text_date)
        tvOrderNumber = findViewById(R.id.tv_order_number)
        listView = findViewById(R.id.lv_view)

        val contentLayout = findViewById<LinearLayout>(R.id.view_order_info)
        tvReception = contentLayout.findViewById(R.id.tv_reception)
        tvPhoneNumber = contentLayout.findViewById(R.id.tv_phone_number)
        tvDestination = contentLayout.findViewById(R.id.tv_destination)
        tvPaymentMethod = contentLayout.findViewById(R.id.tv_payment_method)
        tvPaymentDate = contentLayout.findViewById(R.id.tv_payment_date)
        tvGoodsPrice = contentLayout.findViewById(R.id.tv_goods_price)
        tvShippingFee = contentLayout.findViewById(R.id.tv_shipping_fee)
        tvTotalPrice = contentLayout.findViewById(R.id.tv_total_price)

        // Listener 초기화
        contentLayout.findViewById<View>(R.id.btn_shipment_link).setOnClickListener(this)
        contentLayout.findViewById<View>(R.id.btn_change_destination).visibility = View.GONE
        contentLayout.findViewById<View>(R.id.btn_change_destination).setOnClickListener(this)

        // 모든 상품이 C21103 상태일 때만 취소 가능
        orderData?.let { data ->
            data.dlvrGrpList!!.forEach { productGroup ->
                for (product in productGroup.prdList!!) {
                    // C21103 상태가 아니면 취소 버튼 없이 리턴
                    if (product.statusCd != "C21103")
                        // This return leaves initView itself, so a single product in any status
                        // other than C21103 skips the two cancel lines below. For example,
                        // statuses C21103, C21103, C21104 return at the third product. If
                        // orderData is null, the check is skipped and the lines below run.
                        return
                }
            }
        }
        // Cancel button initialize
        findViewById<View>(R.id.ll_order_cancel).visibility = View.VISIBLE
        // Reached only when every product passed the status check, or when there is no order data.
        findViewById<View>(R.id.btn_order_cancel).setOnClickListener(this)
    }

    /**
     * 모델값들을 View에 세팅
     */
    private fun setView() {
        orderData?.let { data ->
            orderSeq = data.ordrSeq
            tvDate.text = data.ordrDtm
            tvReception.text = data.rcvrNm
            tvPhoneNumber.text = data.rcvrPhoneNo
            tvDestination.text = "${data.dlvrAddr1} ${data.dlvrAddr2}"
            tvPaymentMethod.text = data.pymntTyp
            tvPaymentDate.text = data.pymntDtm
            // Uses the order-wide totals, formatted with thousands grouping, e.g. 30000 shows as
            // 30,000.
            tvGoodsPrice.text = MathUtil.toNumFormatObject(data.totPrdAmt, "#,###", getString(R.string.number_default_value))
            tvShippingFee.text = MathUtil.toNumFormatObject(data.totDlvrAmt, "#,###", getString(R.string.number_default_value))
            tvTotalPrice.text = MathUtil.toNumFormatObject(data.totAmt, "#,###", getString(R.string.number_default_value))
        }

        // Order number
        tvOrderNumber.text = orderSeq

        // Get product list
        productAdapter = OrderProductListAdapter(OrderDetailActivity::class.java, Glide.with(this))
        productAdapter?.setIAAdapterResizeParentListViewListener(this@OrderDetailActivity)
        productAdapter?.setIAAdapterOrderCancelApiListener(this@OrderDetailActivity)
        // Clearing first makes the adapter hold exactly this order's delivery groups.
        productAdapter?.clearAll()
        productAdapter?.addAll(orderData?.dlvrGrpList)
        // Right after this, CommonUtil sizes the list from its children. resizeParentListView
        // replaces that height whenever the adapter calls it.
        listView.adapter = productAdapter

        // 리스트뷰 Height 초기화
        CommonUtil.setListViewHeightBasedOnChildren(listView)
    }

    /**
     * 배송지 변경 페이지 이동
     */
    fun goToShippingAddressSearch() {
        startActivity(Intent(this, ShippingAddressSearchActivity::class.java))
    }

    /**
     * Button Click Event
     */
    override fun onClick(view: View) {
        when (view.id) {
            // This order's shipment: the tracking page of its first product that has one.
            R.id.btn_shipment_link -> orderData?.dlvrGrpList?.flatMap { it.prdList.orEmpty() }?.firstNotNullOfOrNull { it.trackingUrl }
                ?.let { IntentUtil.startWebPage(this, it) }
                ?: DialogUtil.showTitleDialog(this, getString(R.string.dialog_shipping_info_error))
            // Both this button and the adapter's cancelOrder go through confirmCancel, so a
            // request is sent only after confirmation.
            R.id.btn_order_cancel -> confirmCancel()
            R.id.btn_change_destination -> goToShippingAddressSearch()
        }
    }

    /**
     * Confirm cancel message
     */
    fun confirmCancel() {
        DialogUtil.showConfirmDialog(this, getString(R.string.shopping_confirm_cancel_message), object : IDialogButtonListener() {
            override fun onRightClick() {
                super.onRightClick()
                // Only the right button sends the cancel request.
                requestCancel()
            }
        })
    }

    /**
     * 주문취소 API
     */
    fun requestCancel() {
        // The response is handled by cancelListener, which retries with the same orderSeq when a
        // token refresh is needed.
        requestManager.sendRequest(this, SHPMallOrderCancelModel(orderSeq), cancelListener)
    }

    /**
     * 어탭터의 전체 높이를 받아와서 ListView 높이 재설정
     */
    override fun resizeParentListView() {

        // With no adapter set, there is nothing to measure, so the height is left unchanged.
        val listAdapter = listView.adapter ?: return

        var dividerHeight = 0
        // dividerHeight ends up as the sum of every entry in the adapter's heightArray; a null
        // array adds nothing.
        val items = productAdapter?.heightArray
        if (items != null) {
            for (i in 0 until items.size()) {
                dividerHeight += items.get(i)
            }
        }


        // Each per-row size read from the adapter falls back to 0 when the adapter is null.
        val itemPaddingHeight = productAdapter?.shippingTextViewHeight ?: 0

        val dividerMargin = resources.getDimensionPixelSize(R.dimen.margin_32dp)
        val orderNumberHeight = productAdapter?.grayViewHeight ?: 0
        val checkboxMargin = resources.getDimensionPixelSize(R.dimen.common_margin_16dp)
        val childMargin = resources.getDimensionPixelSize(R.dimen.margin_30dp)
        val childGrayMargin = resources.getDimensionPixelSize(R.dimen.margin_1dp)

        val lp = listView.layoutParams
        // The per-row sizes are added once per row, and the 1dp gray margin once per gap between
        // rows. With a height sum of 600, 2 rows, a shipping text of 40, a gray view of 50 and
        // margins of 32, 16, 30 and 1 px: 600 + 2×(40+32+50+16+30) + 1×1 = 937.
        lp.height = dividerHeight + itemPaddingHeight * listAdapter.count +
                dividerMargin * listAdapter.count + orderNumberHeight * listAdapter.count +
                checkboxMargin * listAdapter.count + childMargin * listAdapter.count +
                childGrayMargin * (listAdapter.count - 1)

        // Assigning layoutParams back and calling requestLayout makes the new height take effect.
        listView.layoutParams = lp
        listView.requestLayout()

    }

    /**
     * 주문취소 API 이벤트 리스너
     */
    private val cancelListener = object : IHTTPListener() {

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, needRefreshToken: Boolean) {
            if (needRefreshToken) {
                // On a token refresh, the cancel is re-sent with this same listener, and no dialog
                // is shown yet.
                requestManager.sendRequest(this@OrderDetailActivity, SHPMallOrderCancelModel(orderSeq), this)
            } else {
                DialogUtil.showAlertDialog(this@OrderDetailActivity, getString(R.string.shopping_payment_cancel_message), object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        // RESULT_OK tells the caller the order was cancelled. The screen closes
                        // only after the user presses the alert's left button.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, statusCode: String?, errorMessage: String?, result: Any?) {
            // Every failure code goes to the common fail dialog, and the screen stays open so the
            // user can try again.
            DialogUtil.showFailDialog(this@OrderDetailActivity, statusCode, null)
        }
    }

    /**
     * 취소
     */
    override fun cancelOrder() {
        // A cancel started from the adapter asks for the same confirmation as the on-screen
        // button.
        confirmCancel()
    }
}
