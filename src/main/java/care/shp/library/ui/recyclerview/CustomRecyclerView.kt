/*
 * Extends RecyclerView with a vertical linear layout and page-by-page loading. A scroll listener
 * records the visible range on every scroll and calls scrollEnd once when scrolling stops with the
 * last adapter row on screen. The page counter moves through setData and is reset by clear. Data,
 * footer and filter calls are forwarded to the adapter, which must be a BaseRecyclerViewAdapter.
 */
package care.shp.library.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.library.util.LogUtil
import java.util.ArrayList

class CustomRecyclerView : RecyclerView {

    /**
     * Stops repeated scrollEnd calls: set when the end is reached, and cleared by a fling, by
     * resting away from the end, or by resting at position 0.
     */
    private var loading = false

    /**
     * Callbacks that setAdapter passes to the adapter; each has a default body, so implementers
     * override only what they need.
     */
    interface GenericBindInterface<T> {
        fun bindItemView(position: Int, item: T, view: View) {}
        fun onFilter(item: T): Boolean = true
        fun onItemClick(position: Int, item: T, view: View) {}
    }

    /* PageList UI Component Helper - Start */
    private var nextPage = true

    private var footer = false
    /**
     * Receives the visible range and the adapter item count on every onScrolled call.
     */
    private var scrollDispatcher: ((recyclerView: RecyclerView, firstVisiblePosition: Int, visibleCount: Int, totalCount: Int) -> Unit)? = null
    /**
     * Receives the current page, the page after it and the nextPage flag when the list rests at
     * its end.
     */
    private var scrollEnd: ((currentPage: Int, nextPage: Int, nextPageEnable: Boolean) -> Unit)? = null

    private var page = 0
    private var firstVisiblePosition = RecyclerView.NO_POSITION
    private var lastVisiblePosition = RecyclerView.NO_POSITION
    private var visibleCount = RecyclerView.NO_POSITION
    private var itemCount = RecyclerView.NO_POSITION
    /* PageList UI Component Helper - End */

    constructor(context: Context) : super(context) {
        // onScrolled casts the layout manager to LinearLayoutManager, so any replacement must be
        // one or a subclass of it, or scroll events throw.
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reads the view's own scrollState, and the childCount check skips the end test
                // while nothing is laid out.
                if (scrollState == SCROLL_STATE_IDLE && childCount != 0) {
                    if (firstVisiblePosition != 0) {
                        // With 20 items and last visible position 19, 19 + 1 equals 20, so on page
                        // 1 scrollEnd gets (1, 2, nextPage). A null adapter counts as zero items.
                        // A first visible position of 0 skips this test, so a list that fits on
                        // one screen never loads more.
                        if (lastVisiblePosition + 1 == adapter?.itemCount ?: 0) {
                            if (!loading) {
                                loading = true
                                scrollEnd?.invoke(page, page + 1, isNextPage())
                            }
                        } else {
                            loading = false
                        }
                    } else {
                        loading = false
                    }
                } else if (SCROLL_STATE_SETTLING == scrollState) {
                    loading = false
                }

                LogUtil.d(
                    javaClass.simpleName,
                    " ==> $loading, $scrollState, $firstVisiblePosition, ${lastVisiblePosition + 1}, $childCount"
                )
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisiblePosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                lastVisiblePosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Inclusive range: first 3 and last 8 give 6 visible rows.
                visibleCount = lastVisiblePosition - firstVisiblePosition + 1
                itemCount = adapter?.itemCount ?: 0

                scrollDispatcher?.invoke(recyclerView, firstVisiblePosition, visibleCount, itemCount)
            }
        })
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (scrollState == SCROLL_STATE_IDLE && childCount != 0) {
                    if (firstVisiblePosition != 0) {
                        if (lastVisiblePosition + 1 == adapter?.itemCount ?: 0) {
                            if (!loading) {
                                loading = true
                                scrollEnd?.invoke(page, page + 1, isNextPage())
                            }
                        } else {
                            loading = false
                        }
                    } else {
                        loading = false
                    }
                } else if (SCROLL_STATE_SETTLING == scrollState) {
                    loading = false
                }

                LogUtil.d(
                    javaClass.simpleName,
                    " ==> $loading, $scrollState, $firstVisiblePosition, ${lastVisiblePosition + 1}, $childCount"
                )
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisiblePosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                lastVisiblePosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                visibleCount = lastVisiblePosition - firstVisiblePosition + 1
                itemCount = adapter?.itemCount ?: 0

                scrollDispatcher?.invoke(recyclerView, firstVisiblePosition, visibleCount, itemCount)
            }
        })
    }

    /**
     * Only sets the flag that isEmpty uses to count one extra row; the adapter is not called.
     */
    fun setFooter(value: Boolean) {
        footer = value
    }

    /**
     * Sets the flag and passes the dummy item to the adapter as its footer entry.
     */
    fun <T : Any> setFooter(dummy: T) {
        footer = true
        getBaseAdapter<T>().setFooter(dummy)
    }

    /**
     * Unchecked cast: T is not verified, and a null adapter or one of another class throws here,
     * so every generic helper needs an adapter set by setAdapter.
     */
    private fun <T : Any> getBaseAdapter(): BaseRecyclerViewAdapter<T> = adapter as BaseRecyclerViewAdapter<T>

    fun <T : Any> addItem(item: T) {
        getBaseAdapter<T>().addItem(item)
    }

    /* PageList UI Component Helper */
    fun clear() {
        // Resets only the paging counters; the adapter's items stay as they are.
        page = 0
        nextPage = true
    }

    fun <T : Any> getCurrentData(): ArrayList<T> = getBaseAdapter<T>().filteredData
    fun getCurrentPageNum() = this.page
    fun <T : Any> getItem(position: Int): T = getBaseAdapter<T>().getItem(position)
    fun getNextPageNum() = this.page + 1
    fun <T : Any> getOriginData(): ArrayList<T> = getBaseAdapter<T>().originData

    fun isEmpty(): Boolean {
        // With a footer, one row is the footer itself, so a count of 1 means empty. A null adapter
        // never equals either value, so this returns false.
        val paging = if (footer) 1 else 0
        return adapter?.itemCount == paging
    }

    fun isFooter() = footer

    fun isNextPage() = nextPage

    fun notifyDataSetChangedWithFilter() {
        (adapter as BaseRecyclerViewAdapter<*>).notifyDataSetChangedWithFilter()
    }

    fun <T : Any> setAdapter(res: Int, bindInterface: GenericBindInterface<T>) {
        adapter = BaseRecyclerViewAdapter(this.context, res, bindInterface)
    }

    fun <T : Any> setData(data: ArrayList<T>, clear: Boolean = true) {
        // Replacing data starts again at page 1; appending moves on, for example from 1 to 2.
        page = (if (clear) 1 else page + 1)
        getBaseAdapter<T>().setData(data, clear)
    }

    fun setNextPage(nextPage: Boolean) {
        this.nextPage = nextPage
    }

    fun setScrollDispatcher(scrollDispatcher: ((recyclerView: RecyclerView, firstVisiblePosition: Int, visibleCount: Int, totalCount: Int) -> Unit)?) {
        this.scrollDispatcher = scrollDispatcher
    }

    fun setScrollEnd(scrollEnd: ((currentPage: Int, nextPage: Int, nextPageEnable: Boolean) -> Unit)?) {
        this.scrollEnd = scrollEnd
    }
}
