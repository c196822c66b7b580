/*
 * Shows one notice post whose sequence number arrives as an intent extra. onCreate creates the
 * ViewModel, checks the extra, binds the views and registers the notice observer before it
 * requests the detail, so the response reaches an observer that is already in place. Each emitted
 * notice fills the title and the state text. It also fills a list built from the notice's body and
 * attachments.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.services.dashboard.menu.adapter.UseDefaultDetailAdapter
import care.shp.services.dashboard.menu.viewmodel.UseNoticeDetailViewModel
import androidx.recyclerview.widget.RecyclerView

class UseNoticeDetailActivity : BaseActivity() {

    lateinit var noticeDetailViewModel: UseNoticeDetailViewModel

    lateinit var textTitle: TextView
    lateinit var textState: TextView
    lateinit var recyclerNoticeDetail: RecyclerView

    private fun initView() {
        textTitle = findViewById(R.id.text_title)
        textState = findViewById(R.id.text_state)
        recyclerNoticeDetail = findViewById(R.id.recycler)
    }

    private fun setView() {
        // Runs for every emitted notice, and each time a new adapter replaces the previous one
        // instead of updating it.
        noticeDetailViewModel.notice.observe(this) { notice ->
            textTitle.text = notice.subjct
            textState.text = notice.getStateText()
            recyclerNoticeDetail.adapter = UseDefaultDetailAdapter(notice.body, notice.attachList)
            recyclerNoticeDetail.addItemDecoration(noticeDetailViewModel.getDefaultItemDecoration())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_use_default_detail)

        // ViewModel
        noticeDetailViewModel = UseNoticeDetailViewModel.create(this)

        // bbsSeq 유무 확인
        val bbsSeq = intent.getIntExtra("PARAM_BBS_SEQ", -1)

        // -1 marks a missing extra. If start() was given a null bbsSeq, the extra holds null, and
        // getIntExtra also returns -1 for it. In that case the screen closes before any view is
        // bound or any observer is registered.
        if (bbsSeq == -1) {
            ToastUtil.toast(this, "존재하지 않는 게시물 입니다.")
            finish()
            return
        }

        // 액션바 초기화
        initSubPageActionBar("")

        // View 초기화
        initView()
        // View 설정
        setView()

        // 데이터 요청
        noticeDetailViewModel.requestNoticeDetail(this, bbsSeq)
    }

    companion object {
        /**
         * bbsSeq may be null, for example when a list item is null, and that case ends in the
         * toast-and-finish path above.
         */
        fun start(context: Context, bbsSeq: Int?) {
            val intent = Intent()
            intent.setClass(context, UseNoticeDetailActivity::class.java)
            intent.putExtra("PARAM_BBS_SEQ", bbsSeq)
            context.startActivity(intent)
        }
    }
}
