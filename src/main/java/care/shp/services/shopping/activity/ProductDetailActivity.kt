/*
 * Shows the detail screen for one shop product. It reads a product sequence from the launching
 * intent, requests the product details, and fills the header, price, shipping texts and a
 * three-page tab pager from the reply. Products with options get an option spinner list and a
 * selected-item list, and the item adapter reports changes back through updateTotalPriceView;
 * products without options use a plain count that starts at 1. The running count and total in
 * mCountNum and mTotalPriceNum feed the basket and payment request builders. Both requests go
 * through requestManager, each listener resends on a refreshed reply, and a successful payment
 * reply opens the order payment screen.
 */
package care.shp.services.shopping.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Pair
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserOrderData
import care.shp.model.server.SHPMallAddBasketModel
import care.shp.model.server.SHPMallDetailModel
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdImgVO
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdOptnVO
import care.shp.model.server.SHPMallOrderRegisterModel.ViewData
import care.shp.model.server.SHPMallPrdOrderPaymentModel
import care.shp.services.shopping.adapter.ProductDetailItemAdapter
import care.shp.services.shopping.adapter.ProductDetailItemAdapter.IUpdateTotalPriceListener
import care.shp.services.shopping.adapter.ProductDetailSpinnerAdapter
import care.shp.services.shopping.adapter.ProductDetailSpinnerAdapter.IShowOptionListPopupListener
import care.shp.services.shopping.fragment.ProductInfoFragment
import care.shp.services.shopping.fragment.QAFragment
import care.shp.services.shopping.fragment.ReviewFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.io.Serializable

/**
 * Acts as the pager's touch listener, the spinner adapter's popup listener and the item adapter's
 * total-price listener. The setOnClickListener(this) calls in initView send button clicks to
 * onClick.
 */
class ProductDetailActivity : BaseActivity(),
        View.OnTouchListener, IShowOptionListPopupListener,
        IUpdateTotalPriceListener {

    companion object

    // 1. View
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var mMainImage: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mTvPrice: TextView

    /*
     * 옵션이 있을 경우
     * 수량 -/+ 및 수량이 없는 상품 은 제거됨.
     */
    private lateinit var mRlOptionLayout: RelativeLayout
    /**
     * Hidden by showOptions when the product has options, so the -/+ counter is only usable for
     * products without options.
     */
    private lateinit var mRlCountLayout: RelativeLayout
    private lateinit var mTvCount: TextView
    private lateinit var mLvOptionSpinnerView: ListView
    /**
     * Created in showOptions only when options exist, and null otherwise.
     */
    private var mOptionAdapter: ProductDetailSpinnerAdapter? = null

    /*
     * 옵션이 있을 경우의 장바구니에 담길 아이템
     */
    private lateinit var mLvOptionItemView: ListView
    /**
     * Null unless the product has options; buildPaymentRequest picks its no-option branch when
     * this is null.
     */
    private var mItemAdapter: ProductDetailItemAdapter? = null

    /**
     * 장바구니에 담길 상품개수
     */
    private lateinit var mTvItemCount: TextView
    /**
     * 장바구니에 담길 상품 총 가격
     */
    private lateinit var mTvTotalPrice: TextView
    /**
     * 배송비 무료 안내
     */
    private lateinit var mTvShippingComment: TextView
    /**
     * 배송비
     */
    private lateinit var mTvShippingFee: TextView

    private lateinit var mTabLayout: TabLayout
    private lateinit var mViewPagerLayout: ViewPager2

    // 2. Variant
    private var mBottomTabAdapter: ProductDetailBottomTabAdapter? = null
    /**
     * Set from the detail reply after the views are filled. It is null until then, which leaves
     * buildBasketRequest with an empty product list.
     */
    private var mProductInfoData: PrdVO? = null
    /**
     * Product sequence from the "prdSeq" intent extra. It is sent in the detail request and copied
     * into every basket and payment row.
     */
    private var mPrdSeq: String? = null
    /**
     * Running total. showOptions resets it to 0 when there are options, or sets it to saleAmt
     * times 1 when there are none.
     */
    private var mTotalPriceNum: Int = 0
    /**
     * Item count shown as "(n)". Without options it starts at 1 and the -/+ buttons move it; with
     * options updateTotalPriceView adjusts it.
     */
    private var mCountNum: Int = 0
    /**
     * Delivery group sequence, and on the next line its name, both from the detail reply and used
     * only in the payment request.
     */
    private var mDlvrGrpSeq: String? = null
    private var mDlvrGrpNm: String? = null
    /**
     * Delivery fee from the detail reply, shown as the fee while the total is below mDlvrCndtnAmt.
     */
    private var mDlvrGrpDlvrAmt: Int = 0
    /**
     * Total at or above which updateTotalPriceView shows a fee of 0. If this stays 0, every total
     * counts as free shipping there.
     */
    private var mDlvrCndtnAmt: Int = 0
    /**
     * Set while a basket request is pending so that addToBasket returns early; every branch of
     * mAddShoppingBasketListener clears it.
     */
    private var addingToBasket = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

        initActionBar(false, this.getString(R.string.shopping_product_detail_title))

        // Reads the extra before setView, because setView sends the detail request with mPrdSeq.
        // If the extra is absent, the request carries null.
        if (intent != null) {
            mPrdSeq = intent.getStringExtra("prdSeq")
        }

        // initView must run before setView so that the lateinit views exist when setView and the
        // listeners touch them.
        initView()
        setView()
    }

    /**
     * findViewById.
     */
    private fun initView() {
        mNestedScrollView = findViewById(R.id.nested_scroll)
        mMainImage = findViewById(R.id.iv_view)
        mTvTitle = findViewById(R.id.tv_title)
        mTvContent = findViewById(R.id.tv_content)
        mTvPrice = findViewById(R.id.tv_price)
        /*counter*/
        val countLayout = findViewById<LinearLayout>(R.id.ll_shp_mall_count) /*counter parent*/
        // minus
        var btn = countLayout.findViewById<View>(R.id.iv_count_minus)
        // Both count buttons share onClick, which tells them apart by view id.
        btn.setOnClickListener(this)
        // plus
        btn = countLayout.findViewById(R.id.iv_count_plus)
        btn.setOnClickListener(this)

        mRlOptionLayout = findViewById(R.id.rl_option)
        mRlCountLayout = findViewById(R.id.rl_count)
        mTvCount = countLayout.findViewById(R.id.tv_count)

        mLvOptionSpinnerView = findViewById(R.id.lv_option_view)
        mLvOptionItemView = findViewById(R.id.lv_item)

        mTvItemCount = findViewById(R.id.tv_item_count)
        mTvTotalPrice = findViewById(R.id.tv_total_price)
        mTvShippingComment = findViewById(R.id.tv_shipping_comment)
        mTvShippingFee = findViewById(R.id.tv_shipping_fee)

        mTabLayout = findViewById(R.id.tb_layout)
        mViewPagerLayout = findViewById(R.id.vp_layout)
        // Lets onTouch ask the pager's parent not to intercept touches aimed at the pager.
        mViewPagerLayout.setOnTouchListener(this)

        findViewById<View>(R.id.btn_shopping_basket).setOnClickListener(this)
        findViewById<View>(R.id.btn_purchase).setOnClickListener(this)
    }

    /**
     * set Main View.
     */
    private fun setView() {
        val model = SHPMallDetailModel(mPrdSeq)
        // The reply handler calls mBottomTabAdapter?.setData and setFirstTabContent, so it fills
        // the info tab only if the adapter built below already exists when the reply arrives.
        requestManager.sendRequest(this, model, mDetailListener)

        mBottomTabAdapter = ProductDetailBottomTabAdapter(this)
        mViewPagerLayout.adapter = mBottomTabAdapter
        mViewPagerLayout.currentItem = 0

        // The first tab's placeholder text is replaced by the custom view in setFirstTabContent
        // once details arrive.
        TabLayoutMediator(mTabLayout, mViewPagerLayout) { tab, position ->
            // Text tab title
            tab.text = "OBJECT ${position + 1}"
        }.attach()

        // Keeps the pager page in step with a tapped tab. Unselecting or reselecting a tab does
        // nothing.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mViewPagerLayout.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val topBtn = findViewById<Button>(R.id.btn_to_top)
        // Scrolls the whole page back to the top over 200 ms.
        topBtn.setOnClickListener { mNestedScrollView.smoothScrollTo(0, 0, 200) }
    }

    /**
     * 결제
     */
    private fun requestPurchase() {
        // After showOptions, mCountNum stays 0 for an option product until items are added. Such a
        // product with nothing picked only gets the select-an-item alert and no request.
        if (mCountNum == 0) {
            DialogUtil.showAlertDialog(this,
                    this.getString(R.string.shopping_should_select_item),
                    null)
        } else {
            // The payment body is rebuilt from the current state here, and rebuilt again on a
            // refreshed reply in mPaymentListener.
            val model = SHPMallPrdOrderPaymentModel(buildPaymentRequest())
            requestManager.sendRequest(this, model, mPaymentListener)
        }
    }

    fun getOptionSpinnerAdapter(): ProductDetailSpinnerAdapter? {
        return mOptionAdapter
    }

    /**
     * 옵션정보
     */
    fun showOptions(response: PrdVO) {
        // A null or empty option list counts as no options.
        if (response.prdOptn != null && !response.prdOptn!!.isEmpty()) {
            // init
            mRlOptionLayout.visibility = View.VISIBLE
            mRlCountLayout.visibility = View.GONE
            mCountNum = 0
            mTotalPriceNum = 0
            mTvTotalPrice.text = MathUtil.toNumFormatObject(mTotalPriceNum, "#,###",
                    this.getString(R.string.number_default_value))

            // option spinner
            mOptionAdapter = ProductDetailSpinnerAdapter()
            mOptionAdapter!!.iShowOptionListPopupListener = this
            mOptionAdapter?.addAll(response.prdOptn)
            mLvOptionSpinnerView.adapter = mOptionAdapter
            CommonUtil.setListViewHeightBasedOnChildren(mLvOptionSpinnerView)
            // item (cart)
            mItemAdapter = ProductDetailItemAdapter(this@ProductDetailActivity,
                    mLvOptionItemView, response.saleAmt,
                    response.prdOptn!!.size)
            mItemAdapter!!.setIUpdateTotalPriceListener(this)
            mLvOptionItemView.adapter = mItemAdapter
            CommonUtil.setListViewHeightBasedOnChildren(mLvOptionItemView)
        } else {
            /* 옵션이 없을 경우
             * default count to 1
             */
            mCountNum = 1
            mTotalPriceNum = response.saleAmt * mCountNum
            mTvTotalPrice.text = MathUtil.toNumFormatObject(mTotalPriceNum, "#,###",
                    this.getString(R.string.number_default_value))
        }

        // Both branches end by showing the count, "(0)" with options and "(1)" without.
        mTvItemCount.text = "($mCountNum)"
    }

    /**
     * 최소 주문 가능 개수 보다 작놈 말이야.
     */
    fun checkMinOrderCount(count: Int): Boolean {
        // Rejects any count of 1 or less. For example, a count of 2 passes and drops to 1, while a
        // count of 1 shows the minimum alert and stays at 1.
        if (count <= 1) {
            showMinOrderCountAlert()
            return false
        }
        return true
    }

    /**
     * @param checked true: + , false: -
     */
    fun changeCount(checked: Boolean) {
        if (checked) {
            // Increments have no upper bound here.
            mCountNum++
        } else {
            if (!checkMinOrderCount(mCountNum)) {
                return
            }
            mCountNum--
        }

        mTvCount.text = mCountNum.toString()
        mTvItemCount.text = "($mCountNum)"
        // Shows mTotalPriceNum times the new count without changing mTotalPriceNum. For example,
        // with saleAmt 12000 set in showOptions, one plus gives count 2 and shows 24,000.
        mTvTotalPrice.text = MathUtil.toNumFormatObject(mTotalPriceNum * mCountNum, "#,###",
                this.getString(R.string.number_default_value))
    }

    /**
     * 최소 주문 가능 개수 팝업
     */
    private fun showMinOrderCountAlert() {
        DialogUtil.showAlertDialog(this,
                this.getString(R.string.shopping_min_order_count_message),
                null)
    }

    /**
     * 옵션 리스트 팝업
     */
    override fun showOptionListPopup(index: Int, title: String, list: List<PrdOptnVO.PrdOptnList>) {
        // Forwards the spinner adapter's request with the same index, which later tells which
        // spinner row to update.
        showOptionListDialog(index, title, list)
    }

    /**
     * 옵션 리스트 팝업
     *
     * @param index 아답터 인덱스
     * @param title 타이틀
     * @param optionList 오픈할 옵션 리스트
     */
    fun showOptionListDialog(index: Int, title: String, optionList: List<PrdOptnVO.PrdOptnList>?) {
        // A null list opens nothing.
        if (optionList != null) {
            val dialog: CommonListDialog
            // The dialog starts with an empty list; settingOptionListDialogAdapter supplies its
            // rows afterwards.
            dialog = CommonListDialog(this,
                    false, this.getString(R.string.common_dialog_btn_msg05),
                    title, ArrayList(), object : IListClickCallback {
                override fun onItemClicked(position: Int) {
                    // update item adapter
                    if (mItemAdapter?.isAlreadySelectOption(optionList[position].optnSeq!!) == true) {
                        ToastUtil.toast(this@ProductDetailActivity, R.string.shopping_already_selected_item)
                    } else {
                        /* set spinner text & updated position */
                        mOptionAdapter?.updateSpinnerText(index, optionList[position])
                        mItemAdapter?.isAddData(index, optionList[position])
                    }
                }
            })
            // 옵션리스트(수량/옵션)
            val list: ArrayList<Pair<Int, String>> = ArrayList()
            // Builds one (quantity, name) pair per option in list order, so a clicked position
            // maps straight back to optionList.
            val size = optionList.size
            run {
                var i = 0
                while (i < size) {
                    list.add(Pair.create(optionList[i].qnty, optionList[i].optnNm))
                    i++
                }
            }
            // Shows the dialog only while this activity is in the foreground, but its rows are set
            // either way.
            if (AppUtil.isForegroundActivity(this)) {
                dialog.show()
            }
            dialog.settingOptionListDialogAdapter(list)
        }
    }

    /**
     * 장바구니 추가 성공
     */
    private fun showSaveBasketAlert() {
        DialogUtil.showAlertDialog(this,
                this.getString(R.string.shopping_save_basket_message),
                null)
    }

    /**
     * 빌드 추가
     */
    fun buildBasketRequest(): List<SHPMallAddBasketModel.RQ.DlvrGrpListVO> {
        // Every call returns exactly one delivery group, and only its product list varies.
        val dlvrGrpListVOlist: MutableList<SHPMallAddBasketModel.RQ.DlvrGrpListVO> = ArrayList()

        val dlvrGrpListVO = SHPMallAddBasketModel.RQ.DlvrGrpListVO()

        val prdList: MutableList<SHPMallAddBasketModel.RQ.DlvrGrpListVO.PrdListVO> = ArrayList()

        // Before the product arrives the list stays empty. addToBasket treats that as nothing
        // selected and shows the alert instead of sending.
        if (mProductInfoData != null) {
            val itemAdapter = mItemAdapter
            // The loop runs once per apiList row when the adapter and its list exist, and once
            // otherwise, for the count-based row. For example, two selected options give two rows,
            // and no adapter gives one row.
            for (i in 0 until (itemAdapter?.apiList?.size ?: 1)) {
                val prdListVO = SHPMallAddBasketModel.RQ.DlvrGrpListVO.PrdListVO()
                prdListVO.prdSeq = mPrdSeq
                // Each row carries the product's base sale amount.
                prdListVO.saleAmt = if (mProductInfoData != null) mProductInfoData!!.saleAmt else 0

                // An option product sends one option entry per row and uses that row's quantity as
                // the product quantity too.
                if (mProductInfoData?.prdOptn != null && !mProductInfoData?.prdOptn?.isEmpty()!!) {
                    val ordrPrdOptnList: MutableList<SHPMallAddBasketModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO> = ArrayList()
                    val item = itemAdapter!!.apiList[i]
                    val ordrPrdOptnListVO = SHPMallAddBasketModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO()
                    ordrPrdOptnListVO.optnGrpSeq = item.optnGrpSeq
                    ordrPrdOptnListVO.optnSeq = item.optnSeq
                    ordrPrdOptnListVO.qnty = item.qnty
                    ordrPrdOptnListVO.saleAmt = item.saleAmt
                    ordrPrdOptnList.add(ordrPrdOptnListVO)

                    prdListVO.qnty = item.qnty
                    prdListVO.ordrPrdOptnList = ordrPrdOptnList
                } else { // 옵션이 없을 경우
                    // A product without options sends mCountNum and no option list.
                    prdListVO.qnty = mCountNum
                    prdListVO.ordrPrdOptnList = null
                }
                prdList.add(prdListVO)
            }
        }

        dlvrGrpListVO.prdList = prdList
        dlvrGrpListVOlist.add(dlvrGrpListVO)

        return dlvrGrpListVOlist
    }

    /**
     * 빌드 결제
     */
    fun buildPaymentRequest(): List<SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO> {
        val dlvrGrpListVOlist: MutableList<SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO> = ArrayList()

        val dlvrGrpListVO = SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO()
        // Only the payment body carries the delivery group sequence and name.
        dlvrGrpListVO.dlvrGrpSeq = mDlvrGrpSeq
        dlvrGrpListVO.dlvrGrpNm = mDlvrGrpNm

        val prdList: MutableList<SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO> = ArrayList()

        // With options, every entry carries an option list taken from the matching apiList row.
        if (mItemAdapter != null) {
            // The branch depends on whether an item adapter exists, not on the product's option
            // list. A null apiList leaves the product list empty.
            val itemAdapter = mItemAdapter as ProductDetailItemAdapter
            val size = itemAdapter.apiList?.size

            if(size != null) {
                for (i in 0 until size) {
                    val prdListVO = SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO()
                    prdListVO.prdSeq = mPrdSeq
                    prdListVO.qnty = itemAdapter.apiList!![i].qnty
                    prdListVO.saleAmt = if (mProductInfoData != null) mProductInfoData!!.saleAmt else 0

                    val ordrPrdOptnList: MutableList<SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO> = ArrayList()
                    val ordrPrdOptnListVO = SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO.OrdrPrdOptnListVO()
                    ordrPrdOptnListVO.optnGrpSeq = itemAdapter.apiList!![i].optnGrpSeq
                    ordrPrdOptnListVO.optnSeq = itemAdapter.apiList!![i].optnSeq
                    ordrPrdOptnListVO.qnty = itemAdapter.apiList!![i].qnty
                    ordrPrdOptnListVO.saleAmt = itemAdapter.apiList!![i].saleAmt
                    ordrPrdOptnList.add(ordrPrdOptnListVO)

                    prdListVO.ordrPrdOptnList = ordrPrdOptnList
                    prdList.add(prdListVO)
                }
            }
        } else if (mProductInfoData != null) { // 옵션이 없을 경우
            // Used only when there is no adapter and the details have loaded: one row with
            // mCountNum. Before the details arrive, both branches are skipped and the list is
            // empty.
            val prdListVO = SHPMallPrdOrderPaymentModel.RQ.DlvrGrpListVO.PrdListVO()
            prdListVO.prdSeq = mPrdSeq
            prdListVO.qnty = mCountNum
            prdListVO.saleAmt = mProductInfoData!!.saleAmt
            prdList.add(prdListVO)
        }

        dlvrGrpListVO.prdList = prdList
        dlvrGrpListVOlist.add(dlvrGrpListVO)

        return dlvrGrpListVOlist
    }

    /**
     * 장바구니 추가
     */
    fun addToBasket() {
        // Returns without feedback while a basket request is pending.
        if (addingToBasket) {
            return
        }
        val reqModel: List<SHPMallAddBasketModel.RQ.DlvrGrpListVO> = buildBasketRequest()
        // Index 0 always exists because buildBasketRequest adds exactly one group.
        val prdItem = reqModel[0].prdList
        if (null == prdItem || prdItem.isEmpty()) {
            DialogUtil.showAlertDialog(this,
                    this.getString(R.string.shopping_should_select_item),
                    null)
        } else {
            // The model receives the flag's value before it is set to true. Setting it just before
            // sending makes a second tap return early.
            val model = SHPMallAddBasketModel(addingToBasket, reqModel)
            addingToBasket = true
            requestManager.sendRequest(this, model, mAddShoppingBasketListener)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_count_minus -> {
                changeCount(false)
            }
            R.id.iv_count_plus -> {
                changeCount(true)
            }
            R.id.btn_shopping_basket -> { // 장바구니
                addToBasket()
            }
            R.id.btn_purchase -> { // 결제
                requestPurchase()
            }
            else -> {
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only the pager is registered. Asking its parent not to intercept keeps the scroll view
        // from taking over the pager's touches, and returning false still lets the pager handle
        // the event.
        if (v.id == R.id.vp_layout) {
            mViewPagerLayout.parent.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    /**
     * 장바구니 총 계산 뷰 업데이트
     */
    override fun updateTotalPriceView(isDelete: Boolean, isChecked: Boolean, data: ViewData) {
        // 선택한 장바구니리스트 목록 합의 구한뒤
        if (isDelete) {
            // 아이템을 지우는 경우
            mCountNum = mCountNum - data.viewQnty // 장바구니 개수
            // Removing an item subtracts its whole quantity and quantity times unit amount. For
            // example, viewQnty 3 at viewAmt 5000 lowers the count by 3 and the total by 15000.
            mTotalPriceNum -= (data.viewQnty * data.viewAmt)
        } else {
            // Otherwise one unit changes: checked adds 1 to the count and viewAmt to the total,
            // and unchecked takes them away.
            if (isChecked) { // 증가
                mCountNum++ // 장바구니 개수
                mTotalPriceNum += data.viewAmt
            } else { // 감소
                mCountNum-- // 장바구니 개수
                mTotalPriceNum -= data.viewAmt
            }
        }

        mTvTotalPrice.text = MathUtil.toNumFormatObject(mTotalPriceNum, "#,###", this.getString(R.string.number_default_value))
        mTvItemCount.text = "($mCountNum)"

        val shippingFee: String
        // 배송비 무료가
        if (mTotalPriceNum >= mDlvrCndtnAmt) {
            // Reaching the threshold hides the free-shipping hint and shows a fee of 0; below it
            // the hint shows with the group fee. For example, with a threshold of 30000 and a fee
            // of 3000, a total of 25000 shows 3,000 and a total of 30000 shows 0.
            mTvShippingComment.visibility = View.GONE
            shippingFee = MathUtil.toNumFormatObject(0, "#,###", getString(R.string.number_default_value))
        } else {
            mTvShippingComment.visibility = View.VISIBLE
            shippingFee = MathUtil.toNumFormatObject(mDlvrGrpDlvrAmt, "#,###", getString(R.string.number_default_value))
        }
        mTvShippingFee.text = shippingFee
    }

    /**
     * Handles the product detail reply. A refreshed reply resends the same request with this
     * listener instead of reading the response.
     */
    private val mDetailListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(requestModel: IBaseRequest<RQ, RS>?, response: Any?, refreshed: Boolean) {
            if (refreshed) {
                val model = SHPMallDetailModel(mPrdSeq)
                requestManager.sendRequest(this@ProductDetailActivity, model, this)
            } else {
                // The response is cast to the detail model's RS. A null prdDetail leaves the
                // screen unfilled.
                val prdDetail = (response as SHPMallDetailModel.RS).prdDetail
                prdDetail?.let {
                    // The delivery fields are stored first because updateTotalPriceView compares
                    // totals against them later.
                    mDlvrGrpSeq = it.dlvrGrpSeq
                    mDlvrGrpNm = it.dlvrGrpNm
                    mDlvrGrpDlvrAmt = it.dlvrGrpDlvrAmt
                    mDlvrCndtnAmt = it.dlvrCndtnAmt

                    it.prd?.let { prod ->
                        /* 상품 정보 탭 표시 */
                        mBottomTabAdapter?.setData(0, prod)

                        /* 상품 상세보기 타이틀 설정*/
                        setFirstTabContent()
                        /* 대표 이미지 정보 */
                        val img = if (prod.prdMainImg != null && prod.prdMainImg?.isNotEmpty() == true) prod.prdMainImg?.get(0) else null
                        // Loads only the first main image. With no image, setImageView does
                        // nothing.
                        setImageView(img)

                        mTvTitle.text = prod.prdNm ?: ""
                        mTvContent.text = prod.prdDscrpt ?: ""
                        mTvPrice.text = MathUtil.toNumFormatObject(prod.saleAmt, "#,###", getString(R.string.number_default_value))
                        // 배송비 무료가 안내
                        if (mDlvrCndtnAmt != 0 && mDlvrGrpDlvrAmt != 0) {
                            // The free-shipping hint text is set only when both threshold and fee
                            // are non-zero; otherwise the view keeps its layout text.
                            val shippingFreeAmount = MathUtil.toNumFormatObject(mDlvrCndtnAmt, "#,###", getString(R.string.number_default_value))
                            mTvShippingComment.text = "$shippingFreeAmount ${getString(R.string.shopping_detail_shipping_comment)}"
                        }
                        // The first fee shown is the full group fee whatever the count; only
                        // updateTotalPriceView recalculates it.
                        mTvShippingFee.text = MathUtil.toNumFormatObject(mDlvrGrpDlvrAmt, "#,###", getString(R.string.number_default_value))

                        /* 옵션 */
                        showOptions(prod)
                    }
                    // Stored after showOptions, so during that call this field still holds its
                    // previous value, which is null on the first load.
                    mProductInfoData = it.prd
                }
            }
        }

        override fun <RQ, RS> onFail(requestModel: IBaseRequest<RQ, RS>?, resultCode: String?, message: String?, result: Any?) {
            // Result code "9807" shows the goods-not-exist message, and its left button closes the
            // screen. Any other code gets the generic fail dialog.
            if ("9807" == resultCode) {
                val action = object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                }
                DialogUtil.showAlertDialog(this@ProductDetailActivity, this@ProductDetailActivity.getString(R.string.shopping_goods_not_exist), action)
            } else {
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, null)
            }
        }
    }

    private fun setImageView(img: PrdImgVO?) {
        // A null image skips loading. Glide loads the file path with the loading placeholder and
        // automatic disk caching, and both callbacks return false, so Glide still puts the result
        // or error on the target itself.
        img?.let {
            val glideRequestBuilder = Glide.with(this@ProductDetailActivity).load(it.filePath)
                    .apply(
                            RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) // 리소스 캐시 전략
                                    .placeholder(R.drawable.image_loading_full_size) // 로딩 이미지
                    ).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
            glideRequestBuilder.into(mMainImage)
        }
    }

    /**
     * Read-only view of the product from the last detail reply.
     */
    val productInfoResponse: PrdVO?
        get() = mProductInfoData

    private fun setFirstTabContent() {
        // Passes an empty count, so the first tab shows only its title.
        mTabLayout.getTabAt(0)?.customView = createTabCustomView(0, getString(R.string.shopping_product_detail_tab_content), "")
    }

    /**
     * @param position 포지션
     * @param tabTitle 탭 텍스트
     * @param count 노출 카운트
     */
    fun createTabCustomView(position: Int, tabTitle: String?, count: String?): View? {
        // An empty title returns null before anything is inflated.
        if (StringUtil.isEmpty(tabTitle)) {
            return null
        }
        val customView = layoutInflater.inflate(R.layout.view_custom_tab_layout, null)
        customView.findViewById<TextView>(R.id.tv_title).text = tabTitle
        // Attaches the view to the tab here as well as returning it, so the tab has it even if the
        // caller ignores the return value.
        mTabLayout.getTabAt(position)?.customView = customView
        val tvCount: TextView = customView.findViewById(R.id.tv_count)
        // The count view is made visible even when its text is empty.
        tvCount.visibility = View.VISIBLE
        tvCount.text = count

        return customView
    }

    /**
     * 장바구니 추가 리스너
     */
    private val mAddShoppingBasketListener: IHTTPListener = object : IHTTPListener() {
        // A refreshed reply clears the flag and calls addToBasket again, which rebuilds the
        // request from the current state; a plain success clears the flag and shows the
        // saved-to-basket alert.
        override fun <RQ, RS> onSuccess(requestModel: IBaseRequest<RQ, RS>?, response: Any?, refreshed: Boolean) {
            if (refreshed) {
                addingToBasket = false
                addToBasket()
            } else {
                addingToBasket = false
                showSaveBasketAlert()
            }
        }

        override fun <RQ, RS> onFail(requestModel: IBaseRequest<RQ, RS>?, resultCode: String?, message: String?, result: Any?) {
            addingToBasket = false
            // Codes "9804" and "9806" show the server message, and only "9806" closes the screen,
            // from the right button; other codes get the generic dialog.
            if ("9804" == resultCode) { // 상품 수량 오류
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, message,null)
            } else if ("9806" == resultCode) { // 장바구니 추가 금지
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, message, object : IDialogButtonListener() {
                    override fun onRightClick() {
                        finish()
                    }
                })
            } else {
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, null)
            }
        }
    }

    /**
     * 결제 액션 리스너
     */
    private val mPaymentListener: IHTTPListener = object : IHTTPListener() {
        // A refreshed reply rebuilds and resends the payment request; otherwise the response's
        // order payment list opens the payment screen.
        override fun <RQ, RS> onSuccess(requestModel: IBaseRequest<RQ, RS>?, response: Any?, refreshed: Boolean) {
            if (refreshed) {
                val model = SHPMallPrdOrderPaymentModel(buildPaymentRequest())
                requestManager.sendRequest(this@ProductDetailActivity, model, this)
            } else {
                val ordrPymntList = (response as SHPMallPrdOrderPaymentModel.RS).ordrPymntList
                openOrderPayment(ordrPymntList)
            }
        }

        override fun <RQ, RS> onFail(requestModel: IBaseRequest<RQ, RS>?, resultCode: String?, message: String?, result: Any?) {
            // Codes "9804" and "9806" show the server message and other codes the generic dialog;
            // the screen stays open in every case.
            if ("9804" == resultCode || "9806" == resultCode) { // 상품 수량 오류
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, message,
                        null)
            } else {
                DialogUtil.showFailDialog(this@ProductDetailActivity, resultCode, null)
            }
        }
    }

    /**
     * 상품주문/결제 화면 가기
     */
    fun openOrderPayment(list: UserOrderData?) {
        val intent = Intent(this, OrderPaymentActivity::class.java)
        // The cast to non-null Serializable requires list to be non-null and serializable;
        // otherwise it throws before the screen starts.
        intent.putExtra("shpmallPaymentModel", list as Serializable)
        intent.putExtra("screenType", "prd")
        startActivity(intent)
    }

    /**
     * The three fragments are created once, when the adapter is built, and createFragment hands
     * back those same instances: info, reviews and Q&A.
     */
    private class ProductDetailBottomTabAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        /**
         * Holds the three pages keyed by position, filled once in init.
         */
        private val fragments = SparseArray<Fragment>()

        override fun createFragment(position: Int): Fragment {
            // Returns the stored instance, so a page the pager asks for again gets the same
            // fragment object.
            return fragments[position]
        }

        fun setData(position: Int, response: PrdVO) {
            if (position == 0) {
                // Only position 0 takes data, and the cast relies on init having put the info
                // fragment in that slot.
                val fragment = fragments[position] as ProductInfoFragment
                fragment.setResponseData(response)
            }
        }

        override fun getItemCount(): Int {
            // Returns 3 once init has run.
            return fragments.size()
        }

        init {
            fragments.clear()
            // The three puts fix positions 0 to 2 in the order info, reviews, Q&A.
            fragments.put(0, ProductInfoFragment())
            fragments.put(1, ReviewFragment())
            fragments.put(2, QAFragment())
        }

        override fun getItemId(position: Int): Long {
            // Item ids are the fragments' hash codes, so they stay stable as long as the same
            // instances are kept.
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            // An id counts as known only if it matches one of the stored fragments' hash codes.
            // The loop reads the SparseArray by key, and that matches position here because the
            // keys are 0 to 2.
            for (i in 0 until fragments.size()) {
                if (fragments[i].hashCode().toLong() == itemId) {
                    return true
                }
            }
            return false
        }
    }
}
