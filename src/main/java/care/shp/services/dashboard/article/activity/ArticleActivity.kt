/*
 * Shows a two-column grid of articles under a horizontal strip of filter tabs, using the paging
 * and refresh flow of RecyclerViewPresenter. requestListData asks ArticleListViewModel for a page,
 * filtered by the selected tab's code id, and passes the response to applyListResponse. That
 * method fills both lists and shows or hides the empty-state container. Tapping a tab stores its
 * code id and starts a refreshing reload, and tapping a card opens ArticleDetailActivity. Like
 * toggles go through ArticleReactionViewModel and are written back into the bound item, while a
 * detail result updates the item kept in selectedItem.
 */
package care.shp.services.dashboard.article.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import care.shp.R
import care.shp.library.ui.recyclerview.BaseRecyclerViewAdapter
import care.shp.library.ui.recyclerview.CustomRecyclerView
import care.shp.library.ui.recyclerview.GridSpacingItemDecoration
import care.shp.library.util.DisplayUtil
import care.shp.model.server.ArticleListModel
import care.shp.services.dashboard.article.component.RecyclerViewPresenter
import care.shp.services.dashboard.article.viewmodel.ArticleListViewModel
import care.shp.services.dashboard.article.viewmodel.ArticleReactionViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.launch

/**
 * The activity is the bind interface for the article grid, and the tab strip uses
 * filterBindInterface.
 */
class ArticleActivity : RecyclerViewPresenter(), CustomRecyclerView.GenericBindInterface<ArticleListModel.ArticleItem> {
    private lateinit var recyclerViewFilter: CustomRecyclerView
    val listViewModel by viewModels<ArticleListViewModel>()
    private val reactionViewModel by viewModels<ArticleReactionViewModel>()

    /**
     * Built once and applied to every thumbnail load, rounding corners by 8 dp converted to
     * pixels.
     */
    private val thumbnailOptions = RequestOptions()
        .transform(RoundedCorners(DisplayUtil.convertDpToPixel(8f)))

    /**
     * Item whose detail screen was opened last; onActivityResultCallback copies returned like and
     * share values into it.
     */
    var selectedItem: ArticleListModel.ArticleItem? = null

    // Code id of the currently selected filter tab
    private var selectedCodeId: String? = null

    init {
        fragmentPosition = 0
    }

    /**
     * Runs for each card shown, and because views are recycled, every field and the like listener
     * are reset here from the item.
     */
    override fun bindItemView(position: Int, item: ArticleListModel.ArticleItem, view: View) {
        val iv = view.findViewById<ImageView>(R.id.iv_thumbnail)
        Glide.with(this).load(item.thumbnailUrl)
            .placeholder(R.drawable.background_article_placeholder)
            .apply(thumbnailOptions)
            .into(iv)
        val tv = view.findViewById<TextView>(R.id.tv_category)
        // Prefixes the item's cntntNm with a hash, so "abc" becomes "#abc".
        tv.text = "#${item.cntntNm}"
        val button = view.findViewById<CheckBox>(R.id.cb_like_story)
        // Drops the listener left from this view's previous binding, so the isChecked assignment
        // below cannot call onClickedLike with a stale position.
        button.setOnCheckedChangeListener(null)

        // 체크 표시 UI 변경 이벤트 발생을 막기 위해 likeYn 값을 받아서 체크 표시를 설정 한 경우 반드시 리스너를 설정하기 전에 수행한다.
        button.isChecked = item.likeYn == "Y"

        // 좋아요 건수의 텍스트를 세팅한다.
        button.text = reactionViewModel.getLikeCountStr(item.likeCnt)

        // 좋아요 버튼의 체크 상태 변경 이벤트 리스너를 설정한다.
        button.setOnCheckedChangeListener { buttonView, isChecked -> onClickedLike(position, buttonView, isChecked) }
    }

    override fun onItemClick(position: Int, item: ArticleListModel.ArticleItem, view: View) {
        // Stored before leaving so a later activity result can be applied to this same item.
        selectedItem = item

        val intent = Intent()
        intent.setClass(this@ArticleActivity, ArticleDetailActivity::class.java)
        intent.putExtra("seq", item.articleSeq)
        startActivity(intent)
    }

    override fun initView() {
        super.initView()

        recyclerViewFilter = findViewById<CustomRecyclerView>(R.id.recycler_filter).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            val groupSpace = DisplayUtil.convertDpToPixel(12f).toInt()
            val half = DisplayUtil.convertDpToPixel(10f).toInt()
            addItemDecoration(GridSpacingItemDecoration(100, 0, 0, groupSpace, half, 0))
            // filterBindInterface is a property initialized at construction, so it already exists
            // here even though it is declared further down.
            setAdapter(R.layout.list_item_article_filter, filterBindInterface)
        }

        mRecyclerView?.also {
            it.layoutManager = GridLayoutManager(it.context, 2)
            it.addItemDecoration(
                GridSpacingItemDecoration(2,
                    DisplayUtil.convertDpToPixel(8f).toInt(),
                    DisplayUtil.convertDpToPixel(12f).toInt(),
                    DisplayUtil.convertDpToPixel(12f).toInt(),
                    DisplayUtil.convertDpToPixel(8f).toInt(),
                    DisplayUtil.convertDpToPixel(8f).toInt()))
            // Passing this makes the activity's bindItemView and onItemClick serve the grid cards.
            it.setAdapter(R.layout.list_item_article, this)
        }

        scrollEndedToastMessageResource = R.string.toast_end_of_list_view
        findViewById<TextView>(R.id.tv_empty_text).text = getString(R.string.article_list_empty_message)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with request code 100 and non-null data is applied.
        if (resultCode != RESULT_OK || requestCode != 100 || data == null) return
        selectedItem?.also {
            // Each extra falls back to the item's current value, so a missing key leaves that
            // field unchanged.
            val liked = data.getBooleanExtra("liked", it.likeYn == "Y")
            it.likeCnt = data.getIntExtra("like_count", it.likeCnt)
            it.likeYn = if (liked) "Y" else "N"
            it.shrCnt = data.getIntExtra("share_count", it.shrCnt)
            mRecyclerView?.notifyDataSetChangedWithFilter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initView, which looks up views in this layout.
        setContentView(R.layout.activity_article)
        initSubPageActionBar(getString(R.string.article_title))
        initView()
        onAttachedViewPager(true)
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, including the return from the detail screen.
        requestListData(true)
    }

    override fun requestListData(isRefresh: Boolean, currentPage: Int, page: Int, isNextPage: Boolean) {
        super.requestListData(isRefresh, currentPage, page, isNextPage)

        // Does nothing unless the presenter reports that a page should be fetched.
        if (isNextPage) {
            mRecyclerView?.also { recyclerView ->
                if (isRefresh) {
                    // A refresh empties the grid and scrolls to the top before the new first page
                    // arrives.
                    recyclerView.clear()
                    recyclerView.scrollToPosition(0)
                }

                lifecycleScope.launch {
                    // selectedCodeId stays null until a tab is tapped.
                    val rs = listViewModel.requestArticleList(this@ArticleActivity, selectedCodeId, page)

                    runOnUiThread {
                        applyListResponse(rs, recyclerView, isRefresh, this@ArticleActivity)
                    }
                }

                // Cleared as soon as the request is launched, not when the response arrives.
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    private fun applyListResponse(rs: ArticleListModel.RS?, recyclerView: CustomRecyclerView, isRefresh: Boolean, activity: ArticleActivity) {
        // A null response leaves the grid, paging state and tabs unchanged.
        if (rs != null) {
            recyclerView.setNextPage(rs.nextPageYn)

            rs.articleList?.also {
                recyclerView.setData(it, isRefresh)
                // The empty container appears only for an empty refresh; for example, an empty
                // page appended later hides it.
                activity.setContainerVisible(isRefresh && it.isEmpty())
            }

            rs.articleTabList?.also {
                // The tab list, with its checked flags, is replaced on every response that carries
                // one.
                recyclerViewFilter.setData(it, true)
            }
        }
    }

    private val filterBindInterface = object : CustomRecyclerView.GenericBindInterface<ArticleListModel.ArticleTabItem> {
        override fun bindItemView(position: Int, item: ArticleListModel.ArticleTabItem, view: View) {
            view.findViewById<TextView>(R.id.text_title)?.apply {
                text = item.codeNm
                isSelected = item.checked
            }
        }

        override fun onItemClick(position: Int, item: ArticleListModel.ArticleTabItem, view: View) {
            super.onItemClick(position, item, view)

            // Casts the tab adapter so its items can be read by index.
            fun getMRecyclerViewFilter() = recyclerViewFilter.adapter as BaseRecyclerViewAdapter<ArticleListModel.ArticleTabItem>

            // Uncheck the previously selected tab and remember its index
            var oldIndex = -1
            getMRecyclerViewFilter().also { adapter ->
                for (i in 0 until adapter.itemCount) {
                    val info = adapter.getItem(i)
                    if (info.checked) {
                        info.checked = false
                        oldIndex = i
                        break
                    }
                }
            }

            // If tab 2 was checked and tab 0 is tapped, tab 2 is cleared and tab 0 set. If the
            // adapter holds the tapped item itself and it was checked, the loop cleared it and
            // this sets it back, so it stays selected.
            item.checked = !item.checked

            // Skips the extra refresh when the old and new tabs are the same row.
            if (oldIndex >= 0 && oldIndex != position) {
                recyclerViewFilter.adapter?.notifyItemChanged(oldIndex)
            }
            recyclerViewFilter.adapter?.notifyItemChanged(position)

            selectedCodeId = item.codeId
            requestListData(true)
        }
    }

    fun onClickedLike(position: Int, buttonView: CompoundButton, isChecked: Boolean) {
        // The position is the one captured at bind time, and the item is read back from the grid's
        // data.
        val info = mRecyclerView?.getItem(position) as ArticleListModel.ArticleItem?
        lifecycleScope.launch {
            // Sends the article's seq and the new checked state; info can be null, and then a null
            // seq is passed.
            val rs = reactionViewModel.requestLikeCount(this@ArticleActivity, info?.articleSeq, isChecked)

            runOnUiThread {
                if (rs != null) {
                    // The server's count replaces the local one only when the response and its
                    // lkCnt are present.
                    rs.lkCnt?.also { likeCount ->
                        info?.likeCnt = likeCount.toInt()
                    }
                }

                // The like flag follows the checkbox even when the request returned nothing.
                info?.also {
                    it.likeYn = if (isChecked) "Y" else "N"
                }
                buttonView.text = reactionViewModel.getLikeCountStr(info?.likeCnt)
                mRecyclerView?.apply {
                    // Rebinding sets the checkbox again from likeYn, with the listener detached
                    // during that step.
                    adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    fun setContainerVisible(visible: Boolean) {
        // Uses GONE, so the hidden container takes no layout space.
        findViewById<View>(R.id.ll_container_wrapper).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
