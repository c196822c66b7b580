/*
 * Shows one FAQ post. onCreate checks the post sequence passed in the launch intent, binds the
 * views, observes the view model's data and only then asks the view model to load the post. Each
 * result fills the title, a styled state label and a list built from the body and attachments, and
 * an inquiry button below opens the inquiry screen. Other screens open it through start, which
 * stores the sequence under the same extra key that onCreate reads.
 */
package care.shp.services.dashboard.menu.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.UseFAQDetailModel
import care.shp.services.dashboard.menu.adapter.UseDefaultDetailAdapter
import care.shp.services.dashboard.menu.viewmodel.UseFAQDetailViewModel

class UseFAQDetailActivity : BaseActivity() {
	private lateinit var faqDetailViewModel: UseFAQDetailViewModel

	private lateinit var textTitle: TextView
	private lateinit var textState: TextView
	private lateinit var recyclerFAQDetail: RecyclerView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_use_default_detail)

		faqDetailViewModel = UseFAQDetailViewModel.create(this)

		// 게시판일련번호
		val bbsSeq = intent.getIntExtra("PARAM_BBS_SEQ", -1)
		// A missing extra yields the default -1, so any negative value ends the screen before any
		// view or request is set up.
		if (bbsSeq < 0) {
			ToastUtil.toast(this, "존재하지 않는 게시물 입니다.")
			finish()
			return
		}

		initSubPageActionBar("")

		initView()
		setView()

		// Runs after setView so the observer is already attached when the result arrives.
		faqDetailViewModel.requestData(this, bbsSeq)
	}

	private fun initView() {
		textTitle = findViewById(R.id.text_title)
		textState = findViewById(R.id.text_state)
		recyclerFAQDetail = findViewById(R.id.recycler)

		// The inquiry block is inflated with no parent and then appended to the scrolling
		// container, so it sits after the detail content.
		val goInquiryView = layoutInflater.inflate(R.layout.layout_use_go_inquiry, null, false)
		findViewById<ViewGroup>(R.id.layout_nested_scroll).addView(goInquiryView)
	}

	@SuppressLint("SetTextI18n")
	private fun setView() {
		// 문의하기 버튼 보이기
		findViewById<View>(R.id.layout_inquiry).visibility = View.VISIBLE
		findViewById<View>(R.id.button_inquiry).setOnClickListener(::openInquiry)

		// A null faqInfo falls back to empty text and an empty attachment list.
		faqDetailViewModel.data.observe(this) { rs: UseFAQDetailModel.RS ->
			textTitle.text = rs.faqInfo?.subjct ?: ""
			textState.text = rs.faqInfo?.getStateText() ?: ""
			textState.setTextColor(ContextCompat.getColor(this, R.color.color_6d6d6d))
			textState.setBackgroundResource(R.drawable.background_radius_4)
			textState.backgroundTintList = ColorStateList.valueOf(textState.context.getColor(R.color.color_eeeeee))
			// 4dp is converted to pixels and doubled for the sides; at density 1 that is 4px top
			// and bottom and 8px left and right.
			DisplayUtil.convertDpToPixel(4f).toInt().let {
				textState.setPadding(it * 2, it, it * 2, it)
			}

			recyclerFAQDetail.adapter = UseDefaultDetailAdapter(
				rs.faqInfo?.body ?: "",
				rs.faqInfo?.attachList ?: emptyList()
			)
			recyclerFAQDetail.addItemDecoration(faqDetailViewModel.getDefaultItemDecoration())
		}
	}

	private fun openInquiry(v: View) {
		val intent = Intent()
		intent.setClass(this, UseInquiryActivity::class.java)
		startActivity(intent)
	}


	companion object {
		fun start(context: Context, bbsSeq: Int) {
			val intent = Intent()
			intent.setClass(context, UseFAQDetailActivity::class.java)
			intent.putExtra("PARAM_BBS_SEQ", bbsSeq)
			context.startActivity(intent)
		}
	}
}
