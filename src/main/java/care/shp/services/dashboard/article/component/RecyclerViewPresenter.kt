/*
 * Adds pull-to-refresh and scroll-to-end paging to a presenter activity. initView finds the
 * refresh layout, list and empty view by id, and onAttachedViewPager hooks the list's scroll-end
 * event. Both paths call requestListData, which subclasses override to load pages.
 */
package care.shp.services.dashboard.article.component

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import care.shp.common.utils.ToastUtil
import care.shp.library.ui.recyclerview.CustomRecyclerView
import care.shp.library.util.DisplayUtil

open class RecyclerViewPresenter : BasePresenter() {

    var fragmentPosition = 0

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    var mRecyclerView: CustomRecyclerView? = null

    var mEmptyLayout: LinearLayout? = null

    private var scrollThreshold: Int = 0

    private var scrollEndEnabled = true

    var scrollEndedToastMessageResource: Int = 0

    private val extraParams: HashMap<Any, Any?> = HashMap()

    open fun initSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(care.shp.R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { requestListData(true) }
    }

    open fun initView() {
        initSwipeRefreshLayout()
        mRecyclerView = findViewById(care.shp.R.id.recycler_view)
        mEmptyLayout = findViewById(care.shp.R.id.ll_container_wrapper)
    }

    open fun onAttachedViewPager(attached: Boolean, defaultSkipRowDip: Float = 80.0f) {
        if (attached) {
            // With the default 80 dp, the threshold is the pixel value of 80 dp times 3, so three
            // rows.
            scrollThreshold = DisplayUtil.convertDpToPixel(defaultSkipRowDip) * 3
        }

        if (scrollEndEnabled) {
            // The list supplies the current page, the next page and whether a next page exists.
            mRecyclerView?.setScrollEnd { currentPage, nextPage, isNextPage -> requestListData(false, currentPage, nextPage, isNextPage) }
        }
    }

    /**
     * A refresh (clearData true) defaults to page 0 and next page 1; otherwise the list's own page
     * numbers are used. The base only shows the end-of-list toast when isNextPage is false.
     */
    open fun requestListData(clearData: Boolean, currentPage: Int = if (!clearData) mRecyclerView?.getCurrentPageNum() ?: 0 else 0, nextPage: Int = if (!clearData) mRecyclerView?.getNextPageNum() ?: 1 else 1, isNextPage: Boolean = true) {
        if (!isNextPage) {
            ToastUtil.toast(this, scrollEndedToastMessageResource, 0)
        }
    }
}
