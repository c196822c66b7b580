/*
 * Builds the mall home screen from the category API, with one top tab and one pager page per
 * category. Two arrays are indexed by pager position: the category codes and each category's
 * current page number. Selecting a page, by swipe or by tab tap, scrolls and highlights the tab,
 * resets that category to page 1 and requests its products. Only the response to the most recently
 * sent product request is applied: the first page replaces the fragment's data, and later pages
 * are appended. The action bar opens the basket or order screens, and a deep-link parameter opens
 * a product detail on top right away.
 */
package care.shp.services.shopping.activity

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.StringUtil
import care.shp.model.server.SHPMallCategoryModel
import care.shp.model.server.SHPMallPrdListModel
import care.shp.server.RequestManager
import care.shp.services.shopping.adapter.SHPMallTopTabAdapter
import care.shp.services.shopping.fragment.BaseShoppingFragment

import java.util.Arrays

class SHPMallActivity : BaseActivity(), CustomActionBar.OnMenuClickListener,
	SHPMallTopTabAdapter.ITopTabClickListener, SwipeRefreshLayout.OnRefreshListener {
	private lateinit var topTabRecycler: RecyclerView
	private var topTabAdapter: SHPMallTopTabAdapter? = null

	private lateinit var viewPager: ViewPager2
	private var pagerAdapter: SHPMallPagerAdapter? = null

	/** if it is not empty, then move to detail page  */
	private var itemDetailCd: String? = null

	/**
	 * pageNumbers[i] is the page last requested for category i. setView fills it with 1 once the
	 * categories arrive.
	 */
	private var pageNumbers = intArrayOf()
	var categoryCodes = arrayOf<String>()

	/** The product list request sent last; responses to earlier ones are ignored. */
	private var productListRequest: Any? = null

	private fun initView() {
		this.topTabRecycler = findViewById(R.id.rv_view)
		this.viewPager = findViewById(R.id.vp_layout)

		viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrollStateChanged(state: Int) {
				// Reports whether the pager is idle, so swipe-to-refresh is allowed only while no
				// page swipe is in progress.
				this@SHPMallActivity.setEnableSwipeRefreshSetting(ViewPager2.SCROLL_STATE_IDLE == state)
			}

			override fun onPageSelected(position: Int) {
				this@SHPMallActivity.topTabRecycler.layoutManager?.scrollToPosition(position)
				this@SHPMallActivity.topTabAdapter?.notifyViewHolder(position)
				// Passing true resets this category to page 1, so revisiting a tab reloads it from
				// the start.
				this@SHPMallActivity.requestApiOfCurrentType(true)
			}
		})
	}

	private fun setView(categoryList: List<MallCategory>) {
		// An empty or missing category list leaves the screen without tabs or pages.
		if (categoryList.isNotEmpty()) {
			pageNumbers = IntArray(categoryList.size)
			categoryCodes = Array(categoryList.size) { "" }
			categoryList.forEachIndexed { index, mallCategoryInfo -> categoryCodes[index] = "${mallCategoryInfo.cd}" }

			Arrays.fill(pageNumbers, 1)
			topTabRecycler.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
			topTabAdapter = SHPMallTopTabAdapter(this)
			topTabAdapter?.topTabClickListener = this
			topTabAdapter?.clearAll()
			topTabAdapter?.addAll(categoryList)
			topTabRecycler.adapter = topTabAdapter

			pagerAdapter = SHPMallPagerAdapter(categoryCodes.size, this)
			viewPager.adapter = pagerAdapter
			viewPager.currentItem = 0

			// Loads the first category directly, with its page counter already at 1.
			requestProductList(0)
		}
	}

	private val categoryListener = object : IHTTPListener() {
		override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
			DialogUtil.showFailDialog(mContext, code, null)
		}

		override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
			if (refreshToken) {
				// Resends the category request with this same listener after a token refresh.
				requestManager.sendRequest(mContext, SHPMallCategoryModel(), this)
			} else {
				setView((result as SHPMallCategoryModel.RS).categoryList ?: listOf())
			}
		}
	}

	private val productListListener = object : IHTTPListener() {
		// Only the latest request moves the counter back, and never below 1. For example, a failed
		// page 3 leaves 2, and the next increment asks for 3 again.
		override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
			// A next page that failed is asked for again, not skipped, on the next scroll.
			viewPager.currentItem.let { if (request === productListRequest && pageNumbers[it] > 1) --pageNumbers[it] }
			DialogUtil.showFailDialog(mContext, code, null)
		}

		override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
			// Responses to superseded requests are dropped. A token-refresh signal is acted on
			// whichever request it came from.
			if (!refreshToken && request !== productListRequest) {
				return
			}
			if (refreshToken) {
				// Resends using the page number already stored, without incrementing it again.
				requestProductList(viewPager.currentItem)
			} else {
				val responseModel = result as SHPMallPrdListModel.RS
				val currentIndex = viewPager.currentItem

				// the first page replaces the list, later pages are appended
				if (pageNumbers[currentIndex] == 1) {
					pagerAdapter?.setData(currentIndex, responseModel)
				} else {
					addResponseToCurrentFragment(responseModel)
				}
			}
		}
	}

	fun goToOrderShipping() {
		startActivity(Intent(mContext, OrderShippingActivity::class.java))
	}

	fun goToShoppingBasket() {
		startActivity(Intent(mContext, ShoppingBasketActivity::class.java))
	}

	override fun onClickTopTabOfIndex(index: Int) {
		// Jumps without animation. onPageSelected then scrolls the tab strip and reloads page 1.
		viewPager.setCurrentItem(index, false)
	}

	@Suppress("WeakerAccess")
	fun setEnableSwipeRefreshSetting(isEnabled: Boolean) {
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_shpmall)

		// A non-empty value is later used as the product sequence for the detail screen.
		itemDetailCd = intent.getStringExtra("deep_link_parameter")
		println("${SHPMallActivity::class.java.simpleName} :: onCreate() ==> mItemDetailCd:$itemDetailCd")

		initShoppingActionBar(getString(R.string.shopping_main_title))
		setupActionBar()
		initView()
		// The tabs come from the category API.
		requestManager.sendRequest(mContext, SHPMallCategoryModel(), categoryListener)

		// The detail screen is started after the category request is sent, so the mall loads
		// underneath it.
		if (StringUtil.isNotEmpty(itemDetailCd)) {
			val detailIntent = Intent(this, ProductDetailActivity::class.java)
			detailIntent.putExtra("prdSeq", itemDetailCd)
			startActivity(detailIntent)
		}
	}

	override fun onMenuClick(view: View) {
		when (view.id) {
			R.id.image_shopping_basket -> goToShoppingBasket()
			R.id.image_shopping_my_page -> goToOrderShipping()
		}
	}

	fun setupActionBar() {
		customActionBar?.setShoppingMenuVisible()
		customActionBar?.setOnMenuClickListener(this)
	}

	override fun onRefresh() {
	}

	@Suppress("WeakerAccess")
	fun requestProductList(index: Int) {
		val request = SHPMallPrdListModel(categoryCodes[index], pageNumbers[index], "")
		// Stored before sending, so any response, however early, can be matched against it by
		// identity.
		productListRequest = request
		this.requestManager.sendRequest(mContext, request, productListListener)
	}

	@Suppress("MemberVisibilityCanBePrivate")
	fun addResponseToCurrentFragment(response: SHPMallPrdListModel.RS) {
		val currentIndex = viewPager.currentItem
		val registeredFragment = pagerAdapter?.getRegisteredFragment(currentIndex)
		// If the fragment is not yet attached, the appended page is dropped.
		if (registeredFragment != null && registeredFragment.isAdded) {
			(registeredFragment as BaseShoppingFragment).addResponseList(response)
		}
	}

	@Suppress("MemberVisibilityCanBePrivate")
	fun requestApiOfCurrentType(isFirst: Boolean) {
		val cntType = viewPager.currentItem

		// Before the categories load, pageNumbers is empty, so an early page callback sends
		// nothing.
		if (cntType < pageNumbers.size) {
			if (isFirst) {
				pageNumbers[cntType] = 1
			} else {
				// Otherwise the next page is requested, for example 2 becomes 3.
				++pageNumbers[cntType]
			}
			requestProductList(cntType)
		}
	}

	/**
	 * Creates every page's fragment up front and keeps it by position. createFragment returns that
	 * same instance, and item IDs are the fragments' hash codes, so containsItem recognises them.
	 */
	class SHPMallPagerAdapter(private val itemCount: Int, fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
		private val fragmentMap = SparseArray<BaseShoppingFragment>()

		init {
			for (i in 0 until itemCount) {
				fragmentMap.put(i, BaseShoppingFragment())
			}
		}

		override fun containsItem(itemId: Long): Boolean {
			((0 until fragmentMap.size())).forEach {
				// Scans all stored fragments, so the cost grows with the number of categories.
				if (fragmentMap[it].hashCode().toLong() == itemId) {
					return true
				}
			}
			return false
		}


		override fun createFragment(position: Int): Fragment {
			return fragmentMap[position]
		}

		override fun getItemCount(): Int {
			return this.itemCount
		}

		override fun getItemId(position: Int): Long {
			return fragmentMap[position].hashCode().toLong()
		}

		fun getRegisteredFragment(position: Int): Fragment {
			return fragmentMap[position]
		}

		fun setData(position: Int, response: SHPMallPrdListModel.RS) {
			fragmentMap[position].setResponseList(response)
		}
	}
}
