/*
 * Shows mall products in a ListView with a business-info footer whose label texts become links,
 * and pulls more pages from the hosting SHPMallActivity. The activity hands in a response through
 * setResponseList, which clears the adapter, keeps the model and appends its items.
 * addResponseList appends further pages and records the nextPageYn flag. Scrolling to the end
 * while that flag is not "N" asks the activity for the next page, and coming back with RESULT_OK
 * from a product detail screen asks it to reload. setResponseList uses the adapter, so
 * onCreateView must have run first.
 */
package care.shp.services.shopping.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.constants.SHPConstant
import care.shp.model.server.SHPMallPrdListModel
import care.shp.services.shopping.activity.ProductDetailActivity
import care.shp.services.shopping.activity.SHPMallActivity
import care.shp.services.shopping.adapter.BaseShoppingListAdapter

import com.bumptech.glide.Glide

import java.util.regex.Matcher
import java.util.regex.Pattern

class BaseShoppingFragment : BaseFragment(), View.OnTouchListener, BaseShoppingListAdapter.IMoveProductDetailListener {
    private var activity: SHPMallActivity? = null

    private lateinit var lvView: ListView
    private lateinit var adapter: BaseShoppingListAdapter

    private var atListEnd = false
    private var nextPageYn = "Y"
    private var responseModel: SHPMallPrdListModel.RS? = null

    /**
     * Request code 43 pairs with the launch in onMoveProductDetailActivity; any other code is only
     * passed to the base class.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        when (requestCode) {
            43 -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity?.requestApiOfCurrentType(true)
                }
            }
        }
    }

    /**
     * activity stays null when the host is not SHPMallActivity, and every activity?. call then
     * does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SHPMallActivity) {
            activity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shopping_base, container, false)
        initView(view)
        setupAdapter()
        return view
    }

    private fun initView(view: View) {
        lvView = view.findViewById(R.id.lv_view)

        // 하단 사업자정보 링크 추가
        val inflater = LayoutInflater.from(activity)
        val footerBusinessInfo = inflater.inflate(R.layout.list_footer_business_info, null)
        val textView = footerBusinessInfo.findViewById<TextView>(R.id.tv_business_info)

        //각 링크 텍스트에 대해서 클릭 이벤트 추가
        val filter = Linkify.TransformFilter { match, url -> getLinkUrl(match, url) }
        addLinkify("신원정보확인", textView, filter)
        addLinkify("서비스이용약관", textView, filter)
        addLinkify("개인정보처리방침", textView, filter)
        addLinkify("위치정보이용약관", textView, filter)

        //공정위, 개인정보 처리방침, 약관, 위치정보 이용약관 추가.
        lvView.addFooterView(footerBusinessInfo)

        //스크롤 이벤트 감지
        lvView.let { listView ->
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                // Swipe refresh is enabled only when row 0 is shown with its top at 0, which means
                // the list is scrolled fully up. Example for atListEnd: with 20 rows, the first
                // visible at 15 and 5 visible, 15+5>=20 sets it true. totalItemCount includes the
                // footer, and an empty list never counts as at the end.
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    activity?.setEnableSwipeRefreshSetting(firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).top == 0)
                    atListEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                }

                // Acts only when scrolling comes to rest, so one stop at the end produces one
                // request. It passes false here, while the reload after a detail screen passes
                // true.
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (atListEnd) {
                            if ("N" != nextPageYn) {
                                activity?.requestApiOfCurrentType(false)
                            }
                        }
                    }
                }
            })
            listView.setOnTouchListener(this)
        }

        val llLayout = view.findViewById<View>(R.id.ll_layout)
        llLayout.setOnTouchListener(this)
    }

    /**
     * Returning false leaves touch events unconsumed, so the list still scrolls and its rows still
     * receive taps.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

    /**
     * The location-terms label and any unknown text leave result empty, so that link gets an empty
     * URL.
     */
    private fun getLinkUrl(match: Matcher, url: String?): String {
        var result: String? = ""
        url?.let { url ->
            when (url) {
                "서비스이용약관" -> {
                    result = SHPConstant.Url.BASE_URL + "/web/setting/infoService.view?info=service"
                }
                "개인정보처리방침" -> {
                    result = SHPConstant.Url.BASE_URL + "/web/setting/infoPersonal.view"
                }
                "신원정보확인" -> {
                    result = "https://ftc.go.kr/bizCommPop.do?wrkr_no=1234567890"
                }
                "위치정보이용약관" -> {
                }
            }
        }
        return result ?: ""
    }

    /**
     * The Glide manager is tied to this fragment. Calling resetListPosition here refills the new
     * adapter from a responseModel kept from earlier, as when the view is recreated.
     */
    private fun setupAdapter() {
        adapter = lvView.let { listView ->
            val requestManager = Glide.with(this)
            BaseShoppingListAdapter(requestManager).also {
                it.setIMoveProductDetailListener(this)
                listView.adapter = it
            }
        }
        resetListPosition()
    }

    /**
     * prdSeq may be null and is passed as is under the extra key prdSeq.
     */
    override fun onMoveProductDetailActivity(prdSeq: String?) {
        val intent = Intent(activity, ProductDetailActivity::class.java)
        intent.putExtra("prdSeq", prdSeq)

        launchActivityForResult(intent, 43)
    }

    /**
     * A null model leaves the list empty and nextPageYn unchanged.
     */
    fun setResponseList(responseModel: SHPMallPrdListModel.RS?) {
        adapter.clearList()
        this.responseModel = responseModel

        resetListPosition()
    }

    /**
     * With no argument, the stored model's items are appended again. Passing another model appends
     * its items without replacing the stored one.
     */
    fun addResponseList(responseModel: SHPMallPrdListModel.RS? = this.responseModel) {
        responseModel?.let {
            nextPageYn = it.nextPageYn
            adapter.addList(it.prdList)
        }
    }

    /**
     * The empty scheme adds no prefix, so each link's URL is exactly what transformFilter returns.
     */
    fun addLinkify(regex: String, textView: TextView, transformFilter: Linkify.TransformFilter) {
        val pattern = Pattern.compile(regex)
        Linkify.addLinks(textView, pattern, "", null, transformFilter)
    }

    /**
     * The scroll is posted so it runs after the rows added synchronously below. Nothing happens
     * when no model is stored.
     */
    fun resetListPosition() {
        responseModel?.let {
            lvView.post { lvView.smoothScrollToPosition(0) }
            addResponseList()
        }
    }
}
