/*
 * Shows the user's coaching program: header image, title, state, date text and a list of notices.
 * onCreate reads the program sequence from the stored profile, builds the views, sends one request
 * and then observes the view model. A successful response goes into ProgramInfoViewModel, whose
 * LiveData calls updateView; that fills the header and either hands the notices to
 * ProgramNoticeAdapter or shows the empty view. A failed request shows a fail dialog with the
 * error code and the empty view.
 */
package care.shp.services.coaching.program

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.services.coaching.model.CoachingProgramInfoModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ProgramInfoActivity : BaseActivity() {
    private lateinit var titleText: TextView
    private lateinit var stateText: TextView
    private lateinit var expiryDateText: TextView
    private lateinit var labelNoticeCount: TextView
    private lateinit var noticeCountText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ProgramNoticeAdapter
    private lateinit var emptyView: ViewGroup


    private val viewModel: ProgramInfoViewModel by viewModels()
    private var prgSeq: Int = 0
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationClick(this, it) }

        titleText = findViewById(R.id.text_title)
        stateText = findViewById(R.id.text_state)
        expiryDateText = findViewById(R.id.text_date)
        labelNoticeCount = findViewById(R.id.label_notice_count)
        noticeCountText = findViewById(R.id.text_notice_count)
        recyclerView = findViewById(R.id.recycler_view)
        emptyView = findViewById(R.id.empty_view)

        adapter = ProgramNoticeAdapter()
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(false)

    }

    private fun onNavigationClick(activity: ProgramInfoActivity, view: View) {
        activity.onHandleBackPressed()
    }

    /**
     * The back button id gets the same back handling as the toolbar arrow; every other id is
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onHandleBackPressed()
            else -> {
                // NOP
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coaching_program_info)

        // Falls back to 0 when there is no profile or no program sequence in it, and the request
        // is still sent with that value.
        prgSeq = CommonUtil.getProfile(this)?.profile?.ctmsPrgSeq?.toInt() ?: 0
        initView()
        requestProgramInfo()
        // Observing after the request is sent loses nothing, since LiveData delivers each new
        // value to the observer; after a configuration change the retained view model replays the
        // stored response at once, while a new request is sent as well.
        viewModel.data.observe(this) { rs ->
            updateView(rs)
        }
    }


    // ------------------------------------------------------------------
    // request & response
    // ------------------------------------------------------------------

    private fun requestProgramInfo() {
        requestManager.sendRequest(
            this,
            CoachingProgramInfoModel(prgSeq),
            requestListener)
    }

    private val requestListener = object: IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Only the error code is passed to the dialog; msg is not shown.
            DialogUtil.showFailDialog(this@ProgramInfoActivity, code, null)
            showEmptyState(true)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // Setting the response in the view model is what triggers updateView, through the
            // observer set up in onCreate.
            val rs = result as CoachingProgramInfoModel.RS
            viewModel.updateData(rs)
        }
    }

    private fun showEmptyState(isVisible: Boolean) {
        if (isVisible) {
            emptyView.visibility = View.VISIBLE
            // The count views become INVISIBLE rather than GONE, so they keep their space in the
            // layout.
            noticeCountText.visibility = View.INVISIBLE
            labelNoticeCount.visibility = View.INVISIBLE
        } else {
            emptyView.visibility = View.GONE
            noticeCountText.visibility = View.VISIBLE
            labelNoticeCount.visibility = View.VISIBLE
        }
    }

    private fun updateView(rs: CoachingProgramInfoModel.RS) {
        val prgImgUrl = rs.prgInfo?.prgImgUrl
        // The header image is fetched with disk and memory caching off, so it is downloaded again
        // on every update, and the drawable becomes the background of img_bg_title instead of an
        // ImageView's content.
        Glide.with(this)
            .load(prgImgUrl)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    findViewById<View>(R.id.img_bg_title).background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        // A missing program info or title shows "-".
        titleText.text = rs.prgInfo?.prgTitle ?: "-"
        noticeCountText.text = (rs.notiList?.size ?: 0).toString()
        // A missing prgInfo leaves the date and state texts empty.
        expiryDateText.text = rs.prgInfo?.dDay
        // The state label is activated only when the state equals this literal; any other or
        // missing state leaves it deactivated.
        stateText.isActivated = rs.prgInfo?.state == "진행"
        stateText.text = rs.prgInfo?.state
        // With no notices the method returns before setData, so the adapter keeps whatever list it
        // already holds.
        if ((rs.notiList?.size ?: 0) < 1) {
            showEmptyState(true)
            return
        }
        showEmptyState(false)
        adapter.setData(rs.notiList)
    }
}
