/*
 * Shows one guide post in the shared detail layout. onCreate reads the post sequence from the
 * launch intent, binds the views, observes the view model's guide and then requests it. Each
 * emitted guide sets the title and a styled state label, and hands the body, attachments and video
 * URL to the detail adapter.
 */
package care.shp.services.dashboard.menu.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.UseGuideDetailModel
import care.shp.services.dashboard.menu.adapter.UseDefaultDetailAdapter
import care.shp.services.dashboard.menu.viewmodel.UseGuideDetailViewModel

class UseGuideDetailActivity : BaseActivity() {
	private lateinit var guideDetailViewModel: UseGuideDetailViewModel

	private lateinit var textTitle: TextView
	private lateinit var textState: TextView
	private lateinit var recyclerGuideDetail: RecyclerView


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_use_default_detail)

		guideDetailViewModel = UseGuideDetailViewModel.create(this)

		val bbsSeq = intent.getIntExtra("PARAM_BBS_SEQ", -1)
		// Only the default -1 counts as missing here; other negative values still go on to the
		// request.
		if (bbsSeq == -1) {
			ToastUtil.toast(this, "존재하지 않는 게시물 입니다.")
			finish()
			return
		}

		initSubPageActionBar("")

		initView()
		setView()

		// Called after setView so the observer is registered before data can arrive.
		guideDetailViewModel.requestGuideDetail(this, bbsSeq)
	}

	private fun initView() {
		textTitle = findViewById(R.id.text_title)
		textState = findViewById(R.id.text_state)
		recyclerGuideDetail = findViewById(R.id.recycler)
	}

	@SuppressLint("SetTextI18n")
	private fun setView() {
		guideDetailViewModel.guide.observe(this) { guide: UseGuideDetailModel.RS.GuideDetail ->
			textTitle.text = guide.subjct
			textState.text = guide.getStateText()
			textState.setTextColor(ContextCompat.getColor(this, R.color.color_6d6d6d))
			textState.setBackgroundResource(R.drawable.background_radius_4)
			textState.backgroundTintList = ColorStateList.valueOf(textState.context.getColor(R.color.color_eeeeee))
			// Padding is 4dp vertically and 8dp horizontally, both converted to pixels.
			DisplayUtil.convertDpToPixel(4f).toInt().let {
				textState.setPadding(it * 2, it, it * 2, it)
			}

			recyclerGuideDetail.adapter = UseDefaultDetailAdapter(guide.body, guide.attachList, guide.gdVideoUrl)
			recyclerGuideDetail.addItemDecoration(guideDetailViewModel.getDefaultItemDecoration())
		}
	}


	companion object {
		/**
		 * The guide list passes the item's sequence here, which may be null; it is stored under
		 * the key that onCreate reads.
		 */
		fun start(context: Context, bbsSeq: Int?) {
			val intent = Intent()
			intent.setClass(context, UseGuideDetailActivity::class.java)
			intent.putExtra("PARAM_BBS_SEQ", bbsSeq)
			context.startActivity(intent)
		}
	}
}
