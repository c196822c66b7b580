/*
 * Shows the shopping basket as an expandable list of delivery groups and their products, keeps
 * running product and shipping totals, and turns the checked products into delete or order-payment
 * requests. The basket list request fills the adapter, sizes the list inside the scroll view and
 * takes its totals from the server. After that, the adapter's callbacks keep the totals and the
 * select-all checkbox in step as items are checked. Each request listener resends its request when
 * the response reports a token refresh. After a successful delete the basket is reloaded.
 */
package care.shp.services.shopping.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.MathUtil
import care.shp.model.data.UserOrderData
import care.shp.model.server.SHPMallBasketListModel
import care.shp.model.server.SHPMallCartDeleteModel
import care.shp.model.server.SHPMallCartOrderPaymentModel
import care.shp.model.server.SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO
import care.shp.services.shopping.adapter.ShoppingBasketExpandableAdapter

import com.bumptech.glide.Glide

import java.io.Serializable

import kotlin.math.abs

/**
 * 쇼핑하기 - 장바구니 화면
 */
class ShoppingBasketActivity : BaseActivity(), ShoppingBasketExpandableAdapter.IAAdapterTotalValueNotifyListener, ShoppingBasketExpandableAdapter.IAAdapterInitSettingCheckBoxListener, ShoppingBasketExpandableAdapter.IAAdapterResizeParentListViewListener {
    private lateinit var nsvView: NestedScrollView
    private lateinit var elvView: ExpandableListView
    /**
     * Holds the delivery groups and each product's checked state, so both request builders read
     * the current selection from its list.
     */
    private lateinit var elvAdapter: ShoppingBasketExpandableAdapter


    private lateinit var tvPrice: TextView
    private lateinit var tvShippingFee: TextView
    private lateinit var tvTotalPrice: TextView

    private lateinit var cbAllCheck: CheckBox
    private lateinit var btnBuy: Button


    /**
     * Running sums shown at the bottom. They start from the server totals and then change through
     * onNotifyTotalValue and setAllItemsChecked.
     */
    private var productPrice: Int = 0
    private var shippingFee: Int = 0

    /**
     * 초기화
     * */
    private fun initView() {
        nsvView = findViewById(R.id.nsv_view)
        elvView = findViewById(R.id.elv_view)

        tvPrice = findViewById(R.id.tv_price)
        tvShippingFee = findViewById(R.id.tv_shipping_fee)
        tvTotalPrice = findViewById(R.id.tv_total_price)

        cbAllCheck = findViewById(R.id.cb_all_check)
        btnBuy = findViewById(R.id.btn_buy)

        btnBuy.setOnClickListener(this)
        cbAllCheck.setOnCheckedChangeListener(checkedChangeListener)

        findViewById<View>(R.id.tv_delete).setOnClickListener(this)
    }

    /**
     * With nothing checked, Buy shows the minimum-order message, while Delete silently does
     * nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_buy -> {
                // 주문결제 화면으로 이동하기위한 데이터 만들기
                val shopList = buildOrderPaymentGroups()
                if (shopList.isNotEmpty()) {
                    requestManager.sendRequest(this, SHPMallCartOrderPaymentModel(shopList), paymentListener)
                } else {
                    // 상점에 최소 주문 건수 미달여부에 대한 메세지 표시
                    DialogUtil.showAlertDialog(this, getString(R.string.shopping_min_order_count_message), null)
                }
            }
            R.id.tv_delete -> {

                val deleteList = buildDeleteRequestList()
                if (deleteList.isEmpty()) {
                    return
                }
                requestManager.sendRequest(this, SHPMallCartDeleteModel(deleteList), deleteListener)
            }
        }
    }

    /**
     * 화면 구성하기
     * */
    private fun setView() {
        // The adapter receives this Glide manager, tied to the activity's lifecycle, along with
        // all three callback interfaces before it is attached and before any data arrives.
        val glideRequestManager = Glide.with(this)
        elvAdapter = ShoppingBasketExpandableAdapter(glideRequestManager)
        elvAdapter.setIAAdapterTotalValueNotifyListener(this)
        elvAdapter.setIInitSettingCheckBoxListener(this)
        elvAdapter.setIAAdapterResizeParentListViewListener(this)
        elvView.setAdapter(elvAdapter)

        loadBasketList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_basket)
        val strTitle = getString(R.string.shopping_basket_title)
        initActionBar(false, strTitle)

        // initView must run before setView because setView uses elvView, and loadBasketList fills
        // the text views that initView finds.
        initView()
        setView()
    }

    /**
     * 주문 결제 화면으로 이동하기위한 데이터 만들기
     * */
    private fun buildOrderPaymentGroups(): ArrayList<SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO> {
        val groupOrigin = elvAdapter.list
        val groupSendList = arrayListOf<SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO>()

        // Keeps only the groups that have at least one checked product. If nothing is checked, the
        // result is empty and the callers show the minimum-order message.
        for (i in groupOrigin.indices) {
            val tmpGroup = SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO()
            tmpGroup.dlvrGrpSeq = groupOrigin[i].dlvrGrpSeq
            tmpGroup.dlvrGrpNm = groupOrigin[i].dlvrGrpNm

            val productSendList = arrayListOf<SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO>()
            val productOrigin = groupOrigin[i].prdList

            productOrigin?.let {
                for (j in productOrigin.indices) {
                    if (productOrigin[j].isChecked) {
                        val productVO = SHPMallCartOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO()
                        productVO.cartSeq = productOrigin[j].cartSeq
                        productVO.prdSeq = productOrigin[j].prdSeq
                        productVO.qnty = productOrigin[j].qnty
                        productVO.saleAmt = productOrigin[j].saleAmt

                        val optionList = productOrigin[j].ordrPrdOptnList

                        // Only the first option entry is sent, and it is given the product's
                        // quantity. For example, a product with qnty 3 and options [A, B] sends
                        // one option A with qnty 3.
                        if (!optionList.isNullOrEmpty()) {
                            val list: ArrayList<OrdrPrdOptnListVO> = arrayListOf()
                            val ordrPrdOptnListVO = OrdrPrdOptnListVO()
                            ordrPrdOptnListVO.optnGrpSeq = optionList[0].optnGrpSeq
                            ordrPrdOptnListVO.optnSeq = optionList[0].optnSeq
                            ordrPrdOptnListVO.qnty = productOrigin[j].qnty
                            ordrPrdOptnListVO.saleAmt = optionList[0].saleAmt
                            list.add(ordrPrdOptnListVO)
                            productVO.ordrPrdOptnList = list
                        } else {
                            productVO.ordrPrdOptnList = null
                        }
                        productSendList.add(productVO)
                    }
                }
            }
            if (productSendList.isNotEmpty()) {
                tmpGroup.prdList = productSendList
                groupSendList.add(tmpGroup)
            }
        }
        return groupSendList
    }

    /**
     * 결제 화면 오픈
     */
    private fun openOrderPayment(userOrderData: UserOrderData?) {
        val intent = Intent(this, OrderPaymentActivity::class.java)
        // The payment screen receives the result under these two extra keys, with "cart" as the
        // screen type.
        intent.putExtra("shpmallPaymentModel", userOrderData as Serializable)
        intent.putExtra("screenType", "cart")
        startActivity(intent)
    }

    /**
     * 장바구니 삭제 요청 데이터 생성하기
     * */
    fun buildDeleteRequestList(): ArrayList<SHPMallCartDeleteModel.RQ.CartListVO> {
        // Produces a flat list of cartSeq values from every checked product across all groups,
        // with no grouping kept.
        val groupOrigin = elvAdapter.list
        val groupSendList = arrayListOf<SHPMallCartDeleteModel.RQ.CartListVO>()

        for (i in groupOrigin.indices) {
            val productOrigin = groupOrigin[i].prdList
            productOrigin?.let {
                for (j in productOrigin.indices) {
                    if (productOrigin[j].isChecked) {
                        val productVO = SHPMallCartDeleteModel.RQ.CartListVO()
                        productVO.cartSeq = productOrigin[j].cartSeq
                        groupSendList.add(productVO)
                    }
                }
            }
        }
        return groupSendList
    }

    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        setAllItemsChecked(isChecked)
    }

    /**
     * 아이템 전체 체크 여부
     * */
    fun setAllItemsChecked(isChecked: Boolean) {
        // initView attaches the checkbox listener before setView creates the adapter, so any
        // change that fires earlier must be ignored here.
        if (!::elvAdapter.isInitialized) {
            return
        }

        // The totals are zeroed before every item is toggled. onNotifyTotalValue adds to
        // productPrice incrementally, so old sums would otherwise carry over.
        productPrice = 0
        shippingFee = 0

        elvAdapter.setAllParentViewAllItemCheck(isChecked)
        elvAdapter.notifyDataSetChanged()
    }

    /*
        Adapter 리스너
    */

    /**
     * List 아이템 선택에 따른 전체 가격 업데이트
     * */
    override fun onNotifyTotalValue(totalPrice: Int) {
        // A positive value adds to the total, and any other value subtracts its magnitude, never
        // going below zero. For example, 10000 with -3000 gives 7000, and with -12000 it gives 0.
        if (totalPrice > 0) {
            productPrice += totalPrice
        } else {
            productPrice -= abs(totalPrice)
            if (productPrice < 0) {
                productPrice = 0
            }
        }

        // The shipping fee is not adjusted step by step. It is rebuilt each time as the sum of
        // every group's tempDlvrGrpDlvrAmt.
        shippingFee = 0
        for (mGroup in elvAdapter.list) {
            shippingFee += mGroup.tempDlvrGrpDlvrAmt
        }

        updateTotalViews()
    }

    override fun onInitSettingCheckBox(isChecked: Boolean) {
        // The listener is detached while setting the state. Otherwise a programmatic change would
        // call setAllItemsChecked, which zeroes the totals and re-toggles every item.
        cbAllCheck.setOnCheckedChangeListener(null)
        cbAllCheck.isChecked = isChecked
        cbAllCheck.setOnCheckedChangeListener(checkedChangeListener)
    }

    /**
     * ExpandableListView 내의 리스트 전체 높이를 더해준다.
     * */
    override fun resizeParentListView() {
        // The Buy button is shown only once the adapter asks for a resize.
        adjustListViewHeight(elvView)
        btnBuy.visibility = View.VISIBLE
    }

    /*
        내부 메소드
    */

    /**
     * 전체 아이템이 나오는 상하 너비 셋팅
     * */
    fun adjustListViewHeight(listView: ExpandableListView) {
        // Inside a NestedScrollView the list does not scroll itself, so its height is set to fit
        // all content. Each group view is measured with an unspecified spec to get its natural
        // height.
        val adapter = listView.expandableListAdapter ?: return
        val heightArray = elvAdapter.heightArray
        val divider = resources.getDimensionPixelSize(R.dimen.margin_46dp)
        val blankHeight = elvAdapter.grayViewHeight

        var totalHeight = 0
        val groupAmount = adapter.groupCount

        for (i in 0 until groupAmount) {

            val groupItem = adapter.getGroupView(i, true, null, listView)
            groupItem.measure(0, 0)
            totalHeight += groupItem.measuredHeight

            totalHeight += listView.dividerHeight * (adapter.getChildrenCount(i) - 1)
        }

        var childHeight = 0
        for (i in 0 until heightArray.size()) {
            childHeight += heightArray.get(i)
        }

        val params = listView.layoutParams as ViewGroup.LayoutParams

        // Worked example: 2 groups measured at 100px each, dividerHeight 2, with child counts 3
        // and 1, give 204 from the loop, plus 2 for the divider between groups. Four heightArray
        // entries summing to 800, a blank height of 10 and a 138px margin add 800 + 40 + 552, for
        // a total of 1598.
        params.height = (totalHeight + listView.dividerHeight * (adapter.groupCount - 1)
                + childHeight
                + (blankHeight * heightArray.size())
                + (divider * heightArray.size()))

        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * 가격 정보 셋팅
     * */
    fun updateTotalViews() {
        // Formatted with the "#,###" pattern, so 12500 shows as "12,500". The total is always
        // productPrice plus shippingFee.
        tvPrice.text = MathUtil.toNumFormatObject(productPrice, "#,###", getString(R.string.number_default_value))
        tvShippingFee.text = MathUtil.toNumFormatObject(shippingFee, "#,###", getString(R.string.number_default_value))
        tvTotalPrice.text = MathUtil.toNumFormatObject(productPrice + shippingFee, "#,###", getString(R.string.number_default_value))
    }

    private val basketListListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@ShoppingBasketActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // On a token refresh the basket request is sent again with this same listener.
            if (refreshToken) {
                requestManager.sendRequest(this@ShoppingBasketActivity, SHPMallBasketListModel(), this)
            } else {
                val resultModel = result as SHPMallBasketListModel.RS
                val basketGroupList = resultModel.cartList
                if (basketGroupList != null) {
                    // The height array and the list are cleared before new groups are added, so
                    // adjustListViewHeight sums only the fresh rows. A null cartList leaves the
                    // screen as it was.
                    elvAdapter.initHeightArray()
                    elvAdapter.clearAll()
                    elvAdapter.addAll(basketGroupList.dlvrGrpList)
                    adjustListViewHeight(elvView)

                    // 맨 처음에 항상 Offset 을 0 으로 맞춘다.
                    nsvView.smoothScrollTo(0, 0)

                    // The server totals replace any locally accumulated sums.
                    productPrice = basketGroupList.totPrdAmt
                    shippingFee = basketGroupList.totDlvrAmt

                    tvPrice.text = MathUtil.toNumFormatObject(productPrice, "#,###", getString(R.string.number_default_value))
                    tvShippingFee.text = MathUtil.toNumFormatObject(shippingFee, "#,###", getString(R.string.number_default_value))
                    tvTotalPrice.text = MathUtil.toNumFormatObject(productPrice + shippingFee, "#,###", getString(R.string.number_default_value))
                }
            }
        }
    }

    fun loadBasketList() {
        requestManager.sendRequest(this, SHPMallBasketListModel(), basketListListener)
    }

    private val deleteListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@ShoppingBasketActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // The delete request is rebuilt from whatever is checked at this moment, so the resend
            // sends nothing if the selection has since been cleared.
            if (refreshToken) {
                // 토큰기간 만료로 재로그인 후 다시 시도한 상태
                deleteCheckedItems()
            } else {
                // The select-all box is set on without triggering its listener, and then the
                // basket is fetched again to show what remains.
                onInitSettingCheckBox(true)
                loadBasketList()
            }
        }
    }

    fun deleteCheckedItems() {
        val deleteList = buildDeleteRequestList()
        if (deleteList.isEmpty()) return
        requestManager.sendRequest(this, SHPMallCartDeleteModel(deleteList), deleteListener)
    }

    private val paymentListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // For these two codes the server message is passed to the dialog. Other failures show
            // a dialog built from the code alone.
            if ("9804" == code || "9806" == code) {
                DialogUtil.showFailDialog(this@ShoppingBasketActivity, code, msg, null)
            } else {
                DialogUtil.showFailDialog(this@ShoppingBasketActivity, code, null)
            }
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                // 토큰기간 만료로 재로그인 후 다시 시도한 상태
                sendOrderPaymentRequest()
            } else {
                val resultModel = result as SHPMallCartOrderPaymentModel.RS
                val paymentModel = resultModel.ordrPymntList
                // The payment screen opens only when the response carries ordrPymntList.
                if (paymentModel != null) {
                    // 결제화면으로 이동
                    openOrderPayment(paymentModel)
                }
            }
        }
    }

    private fun sendOrderPaymentRequest() {
        // Does the same work as the Buy branch of onClick, so it can be reused when the request is
        // resent after a token refresh.
        val shopList = buildOrderPaymentGroups()
        if (shopList.isNotEmpty()) {
            requestManager.sendRequest(this, SHPMallCartOrderPaymentModel(shopList), paymentListener)
        } else {
            // 상점에 최소 주문 건수 미달여부에 대한 메세지 표시
            DialogUtil.showAlertDialog(this, getString(R.string.shopping_min_order_count_message), null)
        }
    }
}
