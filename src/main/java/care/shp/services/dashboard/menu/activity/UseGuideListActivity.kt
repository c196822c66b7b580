/*
 * Lists guide posts with paging. setView creates an empty adapter, attaches the scroll listener
 * and observes the view model's list, and after that onCreate requests the first page. Reaching
 * the bottom asks for the next page while the adapter shows a loading state. Each list emission
 * replaces the adapter data, clears that state and shows the empty message only for an empty list,
 * and tapping an item opens its detail screen.
 */
package care.shp.services.dashboard.menu.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.UseGuideListModel
import care.shp.services.dashboard.menu.adapter.UseDefaultListAdapter
import care.shp.services.dashboard.menu.viewmodel.UseGuideListViewModel

class UseGuideListActivity : BaseActivity() {
	private lateinit var guideViewModel: UseGuideListViewModel

	private lateinit var recyclerView: RecyclerView
	private lateinit var adapter: UseDefaultListAdapter<UseGuideListModel.RS.Guide>
	private lateinit var viewEmpty: TextView

	/**
	 * A null item passes a null sequence on to the detail screen.
	 */
	val onGuideItemClickListener = object : UseDefaultListAdapter.OnItemClickListener<UseGuideListModel.RS.Guide> {
		override fun onItemClick(view: View, position: Int, item: UseGuideListModel.RS.Guide?) {
			UseGuideDetailActivity.start(this@UseGuideListActivity, item?.bbsSeq)
		}
	}

	// 안내페이지 스크롤 변경
	private val onRecyclerScrollListener = object : RecyclerView.OnScrollListener(){
		override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
			super.onScrollStateChanged(recyclerView, newState)
			// Direction 1 checks downward, so this fires once the list can no longer scroll
			// further down; with no next page nothing is requested.
			if(!recyclerView.canScrollVertically(1)) {
				if(guideViewModel.hasNextPage) {
					adapter.setInLoading(true)
					guideViewModel.requestNextList(this@UseGuideListActivity)
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_use_default_list)

		guideViewModel = UseGuideListViewModel.create(this)

		initSubPageActionBar(getString(R.string.shp_use_guide))

		initView()
		setView()

		guideViewModel.requestList(this)
	}

	private fun initView() {
		recyclerView = findViewById(R.id.recycler)
		viewEmpty = findViewById(R.id.text_empty)
	}

	@SuppressLint("SetTextI18n")
	private fun setView() {
		viewEmpty.text = "콘텐츠 준비중입니다."

		recyclerView.addOnScrollListener(onRecyclerScrollListener)

		// The adapter must exist before the first scroll event or list emission, since both use
		// it.
		adapter = UseDefaultListAdapter(emptyList(), onGuideItemClickListener)
		recyclerView.adapter = adapter

		guideViewModel.list.observe(this) { list: List<UseGuideListModel.RS.Guide> ->
			adapter.setData(list)
			adapter.setInLoading(false)
			viewEmpty.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
		}
	}
}
