/*
 * Lists notices one page at a time and opens the detail screen for a tapped item. setView observes
 * the ViewModel's list once, and every emission replaces the adapter data, clears the loading
 * state and shows or hides the empty text. onCreate asks for the first page last, after the
 * observer is registered. The scroll listener asks for each later page when the list can no longer
 * scroll down and the ViewModel reports a next page.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.UseNoticeListModel
import care.shp.services.dashboard.menu.adapter.UseDefaultListAdapter
import care.shp.services.dashboard.menu.viewmodel.UseNoticeListViewModel
import kotlin.collections.emptyList

class UseNoticeListActivity : BaseActivity() {
    lateinit var noticeViewModel: UseNoticeListViewModel

    // View
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: UseDefaultListAdapter<UseNoticeListModel.RS.Notice>
    lateinit var viewEmpty: TextView

    /**
     * item may be null, and then a null bbsSeq is passed on, so the detail screen shows its toast
     * and closes.
     */
    val onNoticeItemClickListener = object : UseDefaultListAdapter.OnItemClickListener<UseNoticeListModel.RS.Notice> {
            override fun onItemClick(view: View, position: Int, item: UseNoticeListModel.RS.Notice?) {
                // 페이지 이동
                UseNoticeDetailActivity.start(this@UseNoticeListActivity, item?.bbsSeq)
            }
        }

    val onRecyclerScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the bottom is reached. This runs on scroll
                // state changes, not on every scrolled pixel.
                if (recyclerView.canScrollVertically(1).not()) {
                    if (noticeViewModel.hasNextPage) {
                        // Only this line turns loading on. The list observer turns it off when the
                        // next emission arrives.
                        adapter.setInLoading(true)
                        // 데이터 요청
                        noticeViewModel.requestNextList(this@UseNoticeListActivity)
                    }
                }
            }
        }

    private fun initView() {
        recyclerView = findViewById(R.id.recycler)
        viewEmpty = findViewById(R.id.text_empty)
    }

    private fun setView() {

        viewEmpty.text = "공지사항이 없습니다."

        recyclerView.addOnScrollListener(onRecyclerScrollListener)

        // Starts with an empty list so the RecyclerView has an adapter before the first response.
        adapter = UseDefaultListAdapter(emptyList(), onNoticeItemClickListener)
        recyclerView.adapter = adapter

        noticeViewModel.list.observe(this) { list ->
            adapter.setData(list)
            adapter.setInLoading(false)
            viewEmpty.isVisible = list.isEmpty()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_use_default_list)

        // ViewModel
        noticeViewModel = UseNoticeListViewModel.create(this)
        // 액션바 초기화
        initSubPageActionBar(getString(R.string.shp_use_notice))
        // View 초기화
        initView()
        // View 설정
        setView()
        // 데이터 요청
        noticeViewModel.requestList(this)
    }
}
