/*
 * Shows the user's orders in a list fetched from the server one page at a time, under four
 * numbered tabs and a history tab. Tapping a tab sets currentTab (1 to 4, or 5 for history). Each
 * tab change resets the tab styling, highlights the chosen tab and reloads page 1 for that tab. A
 * first-page response builds a new adapter, and later pages are appended to it. Scrolling to the
 * bottom asks for another page only while the last response's nextPageYn is not "N". When the
 * activity is destroyed it opens the mall screen, unless the launching intent sets
 * "move_shp_mall_main" to false.
 */
package care.shp.services.shopping.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ListView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.SHPMallOrderShippingListModel
import care.shp.services.shopping.adapter.OrderShippingAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class OrderShippingActivity : BaseActivity(), View.OnClickListener {
	companion object {
	}

	private lateinit var tabFrame1: FrameLayout
	private lateinit var tabLine1: View
	private lateinit var tabFrame2: FrameLayout
	private lateinit var tabLine2: View
	private lateinit var tabFrame3: FrameLayout
	private lateinit var tabLine3: View
	private lateinit var tabFrame4: FrameLayout
	private lateinit var tabLine4: View
	private lateinit var historyTabFrame: FrameLayout
	private lateinit var historyTabLine: View

	private lateinit var listView: ListView
	private var adapter: OrderShippingAdapter? = null
	private var isListAtEnd = false
	private var moveToMainOnDestroy = false

	private lateinit var glideManager: com.bumptech.glide.RequestManager

	/**
	 * Tab index sent with pageNo in every list request: 1 to 4 for the numbered tabs, 5 for
	 * history.
	 */
	private var currentTab = 1
	/**
	 * A value of "N" from the last response stops further paging. Any other value allows it. It
	 * starts as "N", so no next page is asked for before the first response arrives.
	 */
	private var nextPageYn = "N"
	/**
	 * Incremented before each next-page request and decremented when one fails, so the next scroll
	 * asks for the same page again.
	 */
	private var pageNo = 1

	private fun initView() {
		this.tabFrame1 = this.findViewById(R.id.fl_1_for)
		this.tabFrame1.setOnClickListener(this)
		this.tabFrame2 = this.findViewById(R.id.fl_2_for)
		this.tabFrame2.setOnClickListener(this)
		this.tabFrame3 = this.findViewById(R.id.fl_3_for)
		this.tabFrame3.setOnClickListener(this)
		this.tabFrame4 = this.findViewById(R.id.fl_4_for)
		this.tabFrame4.setOnClickListener(this)
		this.historyTabFrame = this.findViewById(R.id.fl_previous_history)
		this.historyTabFrame.setOnClickListener(this)
		this.tabLine1 = this.findViewById(R.id.view_1_for)
		this.tabLine2 = this.findViewById(R.id.view_2_for)
		this.tabLine3 = this.findViewById(R.id.view_3_for)
		this.tabLine4 = this.findViewById(R.id.view_4_for)
		this.historyTabLine = this.findViewById(R.id.view_previous_history)
		val lv = this.findViewById<ListView>(R.id.lv_view)
		lv.setOnScrollListener(object : AbsListView.OnScrollListener {
			override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
				// For example, with firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20,
				// 15 + 5 >= 20 gives true. An empty list always gives false.
				isListAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
			}

			override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
				// Checked only when scrolling settles, so one fling sends at most one request
				// instead of one per onScroll callback.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isListAtEnd) {
						if ("N" == nextPageYn) {
							return
						}
						requestNextPage()
					}
				}
			}

		})
		this.listView = lv
	}

	private fun goToMall() {
		val shpMallIntent = Intent(this, SHPMallActivity::class.java)
		// CLEAR_TOP with SINGLE_TOP reuses a mall activity already in the task and removes the
		// activities above it. This screen then finishes.
		shpMallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
		startActivity(shpMallIntent)
		finish()
	}

	private fun resetTabs() {
		this.tabFrame1.isSelected = false
		this.tabFrame2.isSelected = false
		this.tabFrame3.isSelected = false
		this.tabFrame4.isSelected = false
		this.historyTabFrame.isSelected = false
		this.tabLine1.visibility = View.GONE
		this.tabLine2.visibility = View.GONE
		this.tabLine3.visibility = View.GONE
		this.tabLine4.visibility = View.GONE
		this.historyTabLine.visibility = View.GONE
	}

	private fun setView() {
		this.currentTab = 1
		this.updateTab()
	}

	/**
	 * On refreshToken the first page is sent again. Otherwise a new adapter replaces the old one,
	 * so rows from the previous tab are discarded.
	 */
	private val firstPageListener = object : IHTTPListener() {
		override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
			DialogUtil.showFailDialog(this@OrderShippingActivity, code, null)
		}

		override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
			if (refreshToken) {
				requestFirstPage()
			} else {
				with(result as SHPMallOrderShippingListModel.RS) {
					this@OrderShippingActivity.nextPageYn = this.nextPageYn
					val adapter = OrderShippingAdapter(glideManager)
					adapter.clearAll()
					adapter.addAll(this.ordrList)
					this@OrderShippingActivity.adapter = adapter
					listView.adapter = adapter
				}
			}
		}
	}

	fun requestFirstPage() {
		pageNo = 1
		requestManager.sendRequest(this, SHPMallOrderShippingListModel(currentTab, pageNo), firstPageListener)
	}

	/**
	 * On refreshToken, pageNo is stepped back because requestNextPage increments it again. For
	 * example, a page 3 request drops to 2 and is resent as 3.
	 */
	private val nextPageListener = object : IHTTPListener() {
		override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
			--pageNo
			DialogUtil.showFailDialog(this@OrderShippingActivity, code, null)
		}

		override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
			if (refreshToken) {
				--pageNo
				requestNextPage()
			} else {
				with(result as SHPMallOrderShippingListModel.RS) {
					this@OrderShippingActivity.nextPageYn = this.nextPageYn
					// If no first page has arrived yet, adapter is null and the appended rows are
					// dropped.
					this@OrderShippingActivity.adapter?.addAll(this.ordrList)
				}
			}
		}
	}

	fun requestNextPage() {
		++pageNo
		requestManager.sendRequest(this, SHPMallOrderShippingListModel(currentTab, pageNo), nextPageListener)
	}

	override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResultCallback(requestCode, resultCode, data)
		// Result code 44 with RESULT_OK reloads page 1 of the current tab.
		if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
			requestFirstPage()
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.fl_1_for -> {
				if (currentTab != 1) {
					currentTab = 1
					updateTab()
				}
			}

			R.id.fl_2_for -> {
				if (currentTab != 2) {
					currentTab = 2
					updateTab()
				}
			}

			R.id.fl_3_for -> {
				if (currentTab != 3) {
					currentTab = 3
					updateTab()
				}
			}

			R.id.fl_4_for -> {
				if (currentTab != 4) {
					currentTab = 4
					updateTab()
				}
			}

			// Unlike the numbered tabs, this has no same-tab check, so tapping history again
			// reloads it.
			R.id.fl_previous_history -> {
				currentTab = 5
				updateTab()
			}

			else -> {
				currentTab = 1
				updateTab()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_order_shipping)
		initActionBar(false, getString(R.string.shopping_order_shipping_title))

		if (intent != null) {
			// The default is true, so the mall opens on destroy unless the extra is explicitly
			// false.
			moveToMainOnDestroy = intent.getBooleanExtra("move_shp_mall_main", true)
		}
		// Bound to this activity's lifecycle and handed to every adapter that firstPageListener
		// creates.
		glideManager = Glide.with(this@OrderShippingActivity)
		initView()
		setView()
	}

	override fun onDestroy() {
		if (moveToMainOnDestroy) {
			goToMall()
		}
		super.onDestroy()
	}

	fun updateTab() {
		when (currentTab) {
			1 -> {
				selectTab(tabFrame1, tabLine1)
			}

			2 -> {
				selectTab(tabFrame2, tabLine2)
			}

			3 -> {
				selectTab(tabFrame3, tabLine3)
			}

			4 -> {
				selectTab(tabFrame4, tabLine4)
			}

			5 -> {
				selectTab(historyTabFrame, historyTabLine)
			}

			else -> {
			}
		}
	}

	/**
	 * Order matters: all tabs are cleared first, then this one is highlighted, then page 1 is
	 * requested with the currentTab already set by the caller.
	 */
	fun selectTab(selectTabLayout: View, bottomLineView: View) {
		this.resetTabs()
		selectTabLayout.isSelected = true
		bottomLineView.visibility = View.VISIBLE
		this.requestFirstPage()
	}
}
