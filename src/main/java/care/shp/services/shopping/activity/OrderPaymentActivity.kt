/*
 * Collects shipping details for a shop order, turns the order data passed in by the caller into an
 * order-registration request, and hands the order URL from the response to a payment web view.
 * onCreate reads a serialized UserOrderData and a screen type from the intent, then initView binds
 * the views and setView fills them; this order matters because setView writes into lateinit views.
 * The buy button runs validateInput, and only a fully valid form reaches requestOrder, whose
 * response goes to httpListener and then to the payment screen under request code 42. Payment
 * results (code 42) and address-search results (code 45) come back through
 * onActivityResultCallback.
 */
package care.shp.services.shopping.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserOrderData
import care.shp.model.server.SHPMallOrderRegisterModel
import care.shp.model.server.SHPMallOrderRegisterModel.RQ.DlvrGrpListVO
import care.shp.model.server.SHPMallOrderRegisterModel.RQ.DlvrGrpListVO.PrdListVO
import care.shp.model.server.SHPMallOrderRegisterModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO
import care.shp.server.RequestManager
import care.shp.services.shopping.adapter.OrderProductListAdapter

import com.bumptech.glide.Glide

/**
 * Implements OnTouchListener so touches on the root layout and the scroll view hide the keyboard,
 * and implements the adapter's resize listener so the list view can be sized to its content.
 */
class OrderPaymentActivity : BaseActivity(), View.OnTouchListener,
    OrderProductListAdapter.IAAdapterResizeParentListViewListener {

    private lateinit var etRecipient: EditText
    private lateinit var etPhoneNumber1: EditText
    private lateinit var etPhoneNumber2: EditText
    private lateinit var etPhoneNumber3: EditText

    private lateinit var tvPostalAddress: TextView
    private lateinit var tvDetailAddress: TextView
    /**
     * The second address line is the only editable address field; the postal code and the first
     * address line are TextViews filled from the order data or the address search result.
     */
    private lateinit var etDetailAddress2: EditText

    private lateinit var lvView: ListView
    /**
     * Null until setView creates it, so resizeParentListView checks it before reading any heights.
     */
    private var orderProductAdapter: OrderProductListAdapter? = null

    private lateinit var tvGoodsPrice: TextView
    private lateinit var tvShippingFee: TextView
    private lateinit var tvTotalPrice: TextView

    /**
     * These are the three payment-method rows, marked through isSelected; only the credit card row
     * can be selected by a tap, and the other two only show a toast.
     */
    private lateinit var rlMethodCreditCard: RelativeLayout
    private lateinit var rlMethodAccountTransfer: RelativeLayout
    private lateinit var rlMethodDeposit: RelativeLayout

    private lateinit var cbAgreeTerm: CheckBox
    private lateinit var btnBuy: Button


    /**
     * Set once from the intent in onCreate; when it is null the form starts empty and requestOrder
     * returns without sending anything.
     */
    private var userOrderData: UserOrderData? = null

    /**
     * Not used on this screen except to be forwarded as "buyType" to the payment web view.
     */
    private var screenType: String? = null

    /**
     * Must run before setView, because every lateinit view field is assigned here.
     */
    private fun initView() {
        // onTouch returns false, so hiding the keyboard does not consume the touch.
        findViewById<LinearLayout>(R.id.ll_layout).setOnTouchListener(this)

        val clShippingInfo = findViewById<ConstraintLayout>(R.id.cl_shipping_info)
        etRecipient = clShippingInfo.findViewById(R.id.et_recipient)
        etPhoneNumber1 = clShippingInfo.findViewById(R.id.et_phone_number_1)
        etPhoneNumber2 = clShippingInfo.findViewById(R.id.et_phone_number_2)
        etPhoneNumber3 = clShippingInfo.findViewById(R.id.et_phone_number_3)

        tvPostalAddress = clShippingInfo.findViewById(R.id.tv_postal_address)
        tvDetailAddress = clShippingInfo.findViewById(R.id.tv_detail_address)
        // The view with id tv_detail_address_2 is bound as an EditText, unlike the two address
        // views above it.
        etDetailAddress2 = clShippingInfo.findViewById(R.id.tv_detail_address_2)

        clShippingInfo.findViewById<View>(R.id.btn_search_destination).setOnClickListener(this)

        lvView = findViewById(R.id.lv_view) as ListView

        tvGoodsPrice = findViewById(R.id.tv_goods_price) as TextView
        tvShippingFee = findViewById(R.id.tv_shipping_fee) as TextView
        tvTotalPrice = findViewById(R.id.tv_total_price) as TextView

        cbAgreeTerm = findViewById(R.id.cb_term_agree) as CheckBox

        rlMethodCreditCard = findViewById(R.id.rl_method_credit_card) as RelativeLayout
        rlMethodCreditCard.setOnClickListener(this)
        rlMethodAccountTransfer = findViewById(R.id.rl_method_account_transfer) as RelativeLayout
        rlMethodAccountTransfer.setOnClickListener(this)
        rlMethodDeposit = findViewById(R.id.rl_method_deposit) as RelativeLayout
        rlMethodDeposit.setOnClickListener(this)

        btnBuy = findViewById(R.id.btn_buy) as Button
        btnBuy.setOnClickListener(this)

        // Touching the scroll view also hides the keyboard.
        findViewById<View>(R.id.nsv_view).setOnTouchListener(this)

        findViewById<View>(R.id.btn_show_term).setOnClickListener(this)
    }

    /**
     * Request code 45 is the one onActivityResultCallback handles as an address search result.
     */
    private fun openAddressSearch() {
        val intent = Intent(this, ShippingAddressSearchActivity::class.java)
        launchActivityForResult(intent, 45)
    }

    /**
     * Copies the order data into the form, builds the product adapter, and preselects credit card
     * as the payment method.
     */
    private fun setView() {
        if (userOrderData != null) {
            etRecipient.setText(userOrderData!!.rcvrNm ?: "")

            if (StringUtil.isNotEmpty(userOrderData!!.rcvrPhoneNo)) {
                try {
                    // The stored number is split on "-", so "02-123-4567" fills all three fields;
                    // "021234567" has one part, and the caught ArrayIndexOutOfBoundsException
                    // leaves only the first field filled.
                    val phoneNumbers = userOrderData!!.rcvrPhoneNo?.split("-")?.toTypedArray()
                    etPhoneNumber1.setText(phoneNumbers!![0])
                    etPhoneNumber2.setText(phoneNumbers[1])
                    etPhoneNumber3.setText(phoneNumbers[2])
                } catch (e: ArrayIndexOutOfBoundsException) {
                }

            }

            tvPostalAddress.text = userOrderData!!.dlvrZipcode ?: ""
            tvDetailAddress.text = userOrderData!!.dlvrAddr1

            etDetailAddress2.setText(userOrderData!!.dlvrAddr2)

            // The pattern "#,###" groups thousands in DecimalFormat syntax, so a value of 12500 is
            // shown as "12,500".
            tvGoodsPrice.text = MathUtil.toNumFormatObject(
                userOrderData!!.totPrdAmt,
                "#,###", getString(R.string.number_default_value)
            )
            tvShippingFee.text = MathUtil.toNumFormatObject(
                userOrderData!!.totDlvrAmt, "#,###",
                getString(R.string.number_default_value)
            )
            tvTotalPrice.text = MathUtil.toNumFormatObject(
                userOrderData!!.totAmt, "#,###",
                getString(R.string.number_default_value)
            )
            // The button label is the formatted total, then the currency unit, a space, and the
            // payment word.
            btnBuy.text = ("${MathUtil.toNumFormatObject(userOrderData!!.totAmt, "#,###", getString(R.string.number_default_value))}" +
                    "${getString(R.string.shopping_cash_unit)} ${getString(R.string.shopping_payment)}")
        }

        // A new adapter is built on each call; if there is no order data, addAll receives null.
        val requestManager = Glide.with(this)
        orderProductAdapter = OrderProductListAdapter(OrderPaymentActivity::class.java, requestManager)
        orderProductAdapter!!.setIAAdapterResizeParentListViewListener(this)
        orderProductAdapter!!.clearAll()
        orderProductAdapter!!.addAll(userOrderData?.dlvrGrpList)

        lvView.adapter = orderProductAdapter
        // Sets a first height for the list; resizeParentListView later replaces it with a height
        // computed from the adapter's measured parts.
        CommonUtil.setListViewHeightBasedOnChildren(lvView)

        // Credit card is selected by default, so validateInput passes the payment-method check
        // without a tap.
        rlMethodCreditCard.isSelected = true
    }

    /**
     * Checks the fields in screen order and stops at the first one that is empty after trimming
     * characters at or below ' '. Every empty field shows the same delivery-info dialog. An order
     * is sent only if credit card is selected and the terms box is checked.
     */
    fun validateInput() {
        val recipient = etRecipient.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(recipient)) {
            showDeliveryInfoDialog()
            return
        }

        val phoneNumber1 = etPhoneNumber1.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(phoneNumber1)) {
            showDeliveryInfoDialog()
            return
        }

        val phoneNumber2 = etPhoneNumber2.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(phoneNumber2)) {
            showDeliveryInfoDialog()
            return
        }

        val phoneNumber3 = etPhoneNumber3.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(phoneNumber3)) {
            showDeliveryInfoDialog()
            return
        }

        val postalAddress = tvPostalAddress.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(postalAddress)) {
            showDeliveryInfoDialog()
            return
        }

        val address = tvDetailAddress.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(address)) {
            showDeliveryInfoDialog()
            return
        }

        val address2 = etDetailAddress2.text.toString().trim { it <= ' ' }
        if (StringUtil.isEmpty(address2)) {
            showDeliveryInfoDialog()
            return
        }

        // The else branch, reached when credit card is not selected, also shows the delivery-info
        // dialog.
        if (rlMethodCreditCard.isSelected) {
            if (!cbAgreeTerm.isChecked) {
                showAgreeTermDialog()
                return
            }

            requestOrder()
        } else {
            showDeliveryInfoDialog()
            return
        }
    }

    /**
     * Passes a relative path as "webUrl"; how it is resolved depends on WebViewActivity.
     */
    fun showPrivacyTerms() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("webUrl", "/web/setting/infoPersonalCollectMall.view")
        startActivity(intent)
    }

    /**
     * Request code 42 is the payment web view started by openPaymentWebView, and 45 is the address
     * search started by openAddressSearch.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            // A non-OK result shows the cancel message; an OK result with null data shows nothing.
            42 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val mallMessage = data.getStringExtra("payment_result_message")

                    val mallCode = data.getStringExtra("payment_result_code")

                    // "0000" counts as success only when an order number is present. "W002" and
                    // "W324" show the same cancel text. "9999" and any other code show the message
                    // returned with the result, or an empty string.
                    when (mallCode) {
                        "0000" -> {
                            val orderNumber = data.getStringExtra("payment_result_order_number")

                            if (orderNumber == null || orderNumber.isEmpty()) {
                                DialogUtil.showAlertDialog(
                                    this,
                                    getString(R.string.common_dialog_error_01),
                                    null
                                )
                            } else {
                                navigateToOrderComplete(orderNumber)
                            }
                        }

                        "W002" -> DialogUtil.showAlertDialog(
                            this,
                            getString(R.string.shopping_payment_cancel_message_2),
                            null
                        )

                        "W324" -> DialogUtil.showAlertDialog(
                            this,
                            getString(R.string.shopping_payment_cancel_message_2),
                            null
                        )

                        "9999" -> DialogUtil.showAlertDialog(this, mallMessage ?: "", null)

                        else -> DialogUtil.showAlertDialog(this, mallMessage ?: "", null)
                    }
                }
            } else {
                DialogUtil.showAlertDialog(
                    this,
                    getString(R.string.shopping_payment_cancel_message), null
                )
            }
            // The address falls back to " " plus "Add_Address"; if both extras are missing, the
            // string template produces " null".
            45 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    tvPostalAddress.text = data.getStringExtra("zipcode") ?: ""
                    tvDetailAddress.text =
                        data.getStringExtra("address") ?: " ${data.getStringExtra("Add_Address")}"

                    // Moves the cursor to the second address line so the user can type the rest of
                    // the address next.
                    etDetailAddress2.requestFocus()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_show_term -> showPrivacyTerms()
            R.id.btn_search_destination -> openAddressSearch()
            // Clears all three rows before selecting credit card, so at most one row is marked.
            R.id.rl_method_credit_card -> {
                clearPaymentMethodSelection()
                rlMethodCreditCard.isSelected = true
            }
            R.id.rl_method_account_transfer -> showPreparingToast()
            R.id.rl_method_deposit -> showPreparingToast()
            R.id.btn_buy -> validateInput()
        }
    }

    /**
     * The layout must be set before initView looks up views, and the intent extras must be read
     * before setView uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_payment)
        initActionBar(false, getString(R.string.shopping_order_complete_title))

        if (intent != null) {
            // The cast is to a non-null type, so the "shpmallPaymentModel" extra must be present
            // whenever an intent exists.
            userOrderData = intent.getSerializableExtra("shpmallPaymentModel") as UserOrderData
            screenType = intent.getStringExtra("screenType")
        }

        initView()
        setView()
    }

    /**
     * Returning false lets the touched view go on with its own touch handling.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        AppUtil.hideSoftKeyBoard(this, v)
        return false
    }

    fun navigateToOrderComplete(orderNumber: String) {
        val intent = Intent(this, OrderCompleteActivity::class.java)
        intent.putExtra("payment_result_order_number", orderNumber)
        startActivity(intent)
    }

    /**
     * Handles the response to the order-registration request sent by requestOrder.
     */
    private val httpListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Codes "9804" and "9806" show the server message as well; other codes show the code
            // only.
            if ("9804" == code || "9806" == code) {
                DialogUtil.showFailDialog(this@OrderPaymentActivity, code, msg, null)
            } else {
                DialogUtil.showFailDialog(this@OrderPaymentActivity, code, null)
            }
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // When refreshToken is set, the order is sent again using the current field values.
            if (refreshToken) {
                requestOrder()
            } else {
                val rs = result as SHPMallOrderRegisterModel.RS
                // If the response has no order URL, nothing happens and the user stays on this
                // screen.
                if (StringUtil.isNotEmpty(rs.shpShopOrderUrl)) {
                    openPaymentWebView(rs)
                }
            }
        }
    }

    /**
     * Rebuilds the request from the order data's delivery groups and the current form values. It
     * returns silently when there is no order data or the group list is empty.
     */
    fun requestOrder() {
        if (userOrderData == null || userOrderData!!.dlvrGrpList.isNullOrEmpty()) {
            return
        }

        // Receiver info
        val receiver = etRecipient.text.toString()

        val phoneNumber1 = etPhoneNumber1.text
        val phoneNumber2 = etPhoneNumber2.text
        val phoneNumber3 = etPhoneNumber3.text
        // The three parts are joined with hyphens, so "02", "123", "4567" become "02-123-4567".
        val phoneNumber = "$phoneNumber1-$phoneNumber2-$phoneNumber3"

        // totAmt must be non-null here, otherwise the !! throws.
        val totalAmount = userOrderData!!.totAmt!!

        val postalAddress = tvPostalAddress.text.toString()
        val address = tvDetailAddress.text.toString()
        val address2 = etDetailAddress2.text.toString()

        val dlvrGrpList = userOrderData!!.dlvrGrpList

        // Order products info
        var orderName = ""
        val dlvrGrpListRQList = ArrayList<DlvrGrpListVO>()
        var productCount = 0
        for (index in dlvrGrpList!!.indices) {
            val productList = dlvrGrpList[index].prdList
            // Counts products across all groups for the order-name suffix; a group whose prdList
            // is null adds 0 to the count.
            productCount += productList?.size ?: 0
            val dlvrGrpListVO = SHPMallOrderRegisterModel.RQ.DlvrGrpListVO()
            val prdListRQList = ArrayList<PrdListVO>()
            for (prd in dlvrGrpList[index].prdList!!) {
                val prdListVO = PrdListVO()
                prdListVO.prdSeq = prd.prdSeq
                prdListVO.qnty = prd.qnty
                prdListVO.saleAmt = prd.saleAmt
                val ordrPrdOptnListVO = ArrayList<PrdListVO.OrdrPrdOptnListVO>()
                val inOrdrPrdOptnListVO = OrdrPrdOptnListVO()
                val ordrPrdOptnList = prd.ordrPrdOptnList
                // Only the first option of each product is copied. Each product still gets exactly
                // one option entry, which stays empty when the product has no options. Each copied
                // option name is appended to orderName after a space.
                val orderInfo = ordrPrdOptnList?.firstOrNull()
                if (orderInfo != null) {
                    inOrdrPrdOptnListVO.optnGrpSeq = orderInfo.optnGrpSeq
                    inOrdrPrdOptnListVO.optnSeq = orderInfo.optnSeq
                    inOrdrPrdOptnListVO.qnty = orderInfo.qnty
                    inOrdrPrdOptnListVO.saleAmt = orderInfo.saleAmt
                    orderName += " " + orderInfo.optnNm
                }
                ordrPrdOptnListVO.add(inOrdrPrdOptnListVO)
                prdListVO.ordrPrdOptnList = ordrPrdOptnListVO
                prdListRQList.add(prdListVO)
            }
            dlvrGrpListVO.dlvrGrpSeq = dlvrGrpList[index].dlvrGrpSeq
            dlvrGrpListVO.dlvrGrpDlvrAmt = dlvrGrpList[index].dlvrGrpDlvrAmt
            dlvrGrpListVO.prdList = prdListRQList
            dlvrGrpListRQList.add(dlvrGrpListVO)
        }

        // Example: three products whose option names are A, B and C give " A B C 외 2", since the
        // suffix count is the product count minus one.
        if (productCount > 1) {
            orderName += " 외 " + (productCount - 1)
        }

        // Refer code info
        val referMemNo = (findViewById<View>(R.id.edt_recommend_code) as EditText).text.toString()

        // Request
        val rq = SHPMallOrderRegisterModel(
            "Y",
            receiver,
            phoneNumber,
            postalAddress,
            address,
            address2,
            totalAmount,
            orderName,
            dlvrGrpListRQList,
            referMemNo
        )

        // The response is handled by httpListener; a success with an order URL opens the payment
        // web view.
        requestManager.sendRequest(this, rq, httpListener)
    }

    /**
     * Sets the list view height to the sum of the adapter's measured row heights plus fixed
     * per-row parts. Example, in pixels: rows of 300 and 200, shipping 40, white 64, gray 20,
     * bottom 32, action 60 and divider 2 give 500 + 2×216 + 2×1 = 934.
     */
    override fun resizeParentListView() {
        // Does nothing until an adapter is attached.
        val adapter = lvView.adapter ?: return

        val listViewHeightList: SparseIntArray? = if (orderProductAdapter != null) orderProductAdapter!!.heightArray else null

        var productHeight = 0
        if (listViewHeightList != null) {
            val listSize = listViewHeightList.size()//listview들의 수
            for (index in 0 until listSize) {
                // SparseIntArray.get reads by key, not by position, so keys 0 through size-1 are
                // summed; a missing key adds 0.
                productHeight += listViewHeightList.get(index)
            }
        }

        val shippingHeight = if (orderProductAdapter != null) orderProductAdapter!!.shippingTextViewHeight else 0
        val whiteViewHeight = resources.getDimensionPixelSize(R.dimen.margin_32dp)

        val grayViewHeight = if (orderProductAdapter != null) orderProductAdapter!!.grayViewHeight else 0
        val bottomLayoutHeight = resources.getDimensionPixelSize(R.dimen.common_margin_16dp)
        val actionLayoutHeight = resources.getDimensionPixelSize(R.dimen.margin_30dp)
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.margin_1dp)

        // A view with no layout params makes this throw instead of being resized.
        val params = lvView.layoutParams
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        // Dividers only sit between rows, hence count minus one; with zero rows this term becomes
        // minus one divider height.
        params.height = (productHeight
                + shippingHeight * adapter.count
                + whiteViewHeight * adapter.count
                + grayViewHeight * adapter.count
                + bottomLayoutHeight * adapter.count
                + actionLayoutHeight * adapter.count
                + dividerHeight * (adapter.count - 1))
        lvView.layoutParams = params
        lvView.requestLayout()
    }

    /**
     * Used before selecting a method, so that only one payment row shows as selected.
     */
    fun clearPaymentMethodSelection() {
        rlMethodCreditCard.isSelected = false
        rlMethodAccountTransfer.isSelected = false
        rlMethodDeposit.isSelected = false
    }

    fun showAgreeTermDialog() {
        DialogUtil.showAlertDialog(this, getString(R.string.shopping_check_purchase_agree), null)
    }

    fun showDeliveryInfoDialog() {
        DialogUtil.showAlertDialog(this, getString(R.string.shopping_all_input_delivery_info_message), null)
    }

    /**
     * Forwards the response's order fields and screenType to the web view; request code 42 routes
     * its result back to the payment branch of onActivityResultCallback.
     */
    fun openPaymentWebView(response: SHPMallOrderRegisterModel.RS) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("current_screen_is_payment", true)
        intent.putExtra("webUrl", response.shpShopOrderUrl)
        intent.putExtra("buyType", screenType)
        intent.putExtra("mbrNm", response.mbrNm)
        intent.putExtra("payAmt", response.payAmt)
        intent.putExtra("ordrNm", response.ordrNm)
        intent.putExtra("hpNo", response.hpNo)
        intent.putExtra("adrs", response.adrs)
        intent.putExtra("ordrNo", response.ordrNo)
        launchActivityForResult(intent, 42)
    }

    // "Function is preparing" message.
    fun showPreparingToast() {
        ToastUtil.toast(this, R.string.shopping_function_is_preparing)
    }
}
