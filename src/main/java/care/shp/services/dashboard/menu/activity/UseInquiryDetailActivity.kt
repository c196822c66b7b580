/*
 * Shows one inquiry: its title, state, first attached image with an attachment count, the answer
 * text and the body list. onCreate reads the board sequence from the intent and finishes if it is
 * below 1. initView builds the image block and the reply box in code and appends them to the
 * scroll layout. setView then registers an observer on the view model's data before
 * requestInquiryData runs, so the result fills the views when it arrives.
 */
package care.shp.services.dashboard.menu.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil
import care.shp.services.challenge.model.data.ImageDetailModel
import care.shp.services.dashboard.menu.adapter.UseDefaultDetailAdapter
import care.shp.services.dashboard.menu.viewmodel.UseInquiryDetailViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 사용 문의 상세
 */
class UseInquiryDetailActivity : BaseActivity() {
    private lateinit var textTitle: TextView
    private lateinit var textState: TextView
    private lateinit var recyclerNoticeDetail: RecyclerView
    private lateinit var layoutNestedScroll: ViewGroup
    // 이미지 선언
    private lateinit var layoutImage: FrameLayout
    private lateinit var imagePreview: ImageView
    private lateinit var textImageCount: TextView
    // 답변
    private lateinit var textReply: TextView

    /**
     * Corner radius of 8dp converted to pixels, used by the Glide thumbnail transform.
     */
    private val roundedCorners = RoundedCorners(DisplayUtil.convertDpToPixel(8f))
    /**
     * CenterCrop runs before the rounded corners, so the corners are cut on the cropped square
     * rather than on the source image.
     */
    private val imageOptions: RequestOptions = RequestOptions().transform(CenterCrop(), roundedCorners)

    private lateinit var inquiryDetailViewModel: UseInquiryDetailViewModel

    private fun initView() {
        textTitle = findViewById(R.id.text_title)
        textState = findViewById(R.id.text_state)
        recyclerNoticeDetail = findViewById(R.id.recycler)
        layoutNestedScroll = findViewById(R.id.layout_nested_scroll)

        with (DisplayUtil) {
            // Thumbnail is a 96dp square; 16dp is reused for every margin and padding below.
            val imageWidthHeight = convertDpToPixel(96f)
            val marginWidth = convertDpToPixel(16f)

            // Both the preview and the count overlay use these same params, so the overlay covers
            // the image exactly.
            val lpImage = ViewGroup.LayoutParams(imageWidthHeight, imageWidthHeight)
            layoutImage = FrameLayout(this@UseInquiryDetailActivity)
            layoutImage.layoutParams = LinearLayout.LayoutParams(imageWidthHeight, imageWidthHeight).apply {
                leftMargin = marginWidth
                bottomMargin = marginWidth
            }
            imagePreview = ImageView(this@UseInquiryDetailActivity)
            imagePreview.layoutParams = lpImage
            imagePreview.setBackgroundResource(R.drawable.background_radius_8)
            imagePreview.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_f5f5f5))
            layoutImage.addView(imagePreview)

            textImageCount = TextView(this@UseInquiryDetailActivity)
            textImageCount.layoutParams = lpImage
            textImageCount.setBackgroundResource(R.drawable.background_radius_8)
            textImageCount.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_1a1a1a_alpha_40))
            textImageCount.textSize = 20f
            textImageCount.setTextColor(ContextCompat.getColor(this@UseInquiryDetailActivity, R.color.color_ffffff))
            // Typeface.create with a numeric weight exists only from API 28; on older versions the
            // count keeps the default weight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textImageCount.typeface = Typeface.create(textImageCount.typeface, 600, false)
            }
            textImageCount.gravity = Gravity.CENTER
            layoutImage.addView(textImageCount)
            layoutNestedScroll.addView(layoutImage)

            // 117dp extra bottom padding makes the reply box taller than its text.
            val paddingBottom = convertDpToPixel(117f)
            textReply = TextView(this@UseInquiryDetailActivity, null, R.style.Renewal_TextView_1a1a1a)
            textReply.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(marginWidth, 0, marginWidth, 0)
            }
            textReply.setPadding(marginWidth, marginWidth, marginWidth, paddingBottom)
            textReply.setBackgroundResource(R.drawable.background_radius_8)
            textReply.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_f5f5f5))
            textReply.setTextAppearance(R.style.Renewal_TextView_1a1a1a)
            layoutNestedScroll.addView(textReply)
        }
    }

    private fun setView() {
        recyclerNoticeDetail.run {
            // Weight 0 lets the recycler take its own content height instead of sharing leftover
            // space; the cast throws if the parent does not give it LinearLayout params.
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply { weight = 0.0f }
        }
        // 데이터 바인딩
        with (inquiryDetailViewModel) {
            // Runs on each emission and resets every view, so a new result fully replaces the old
            // one.
            data.observe(this@UseInquiryDetailActivity) {
                textTitle.text = it.subjct
                textState.text = it.getStateSpannable(this@UseInquiryDetailActivity)

                // 첨부 이미지 경로가 존재할 경우
                it.attachList?.firstOrNull()?.filePath?.let { url ->
                    Glide.with(imagePreview)
                        .load(url)
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .apply(imageOptions)
                        .into(imagePreview)
                    layoutImage.visibility = View.VISIBLE
                } ?: run {
                    // Clearing with resource 0 stops a previous emission's image from lingering
                    // while the block is hidden.
                    imagePreview.setImageResource(0)
                    layoutImage.visibility = View.GONE
                }
                // Shows the total attachment count, not the number beyond the first: 3 attachments
                // give "+3", and a null list gives "+0".
                textImageCount.text = String.format("+%d", it.attachList?.size ?: 0)
                // The listener captures this emission's data; all attachments are passed as an
                // array and the viewer opens at index 0.
                layoutImage.setOnClickListener { _ ->
                    val imageDetails = it.attachList?.map { item ->
                        ImageDetailModel(item.filePath, item.fileNm)
                    }?.toTypedArray()
                    ImageDetailActivity.start(
                        this@UseInquiryDetailActivity,
                        imageDetails, 0, true, false, true,
                    )
                }

                // 상세 답변이 존재할 경우
                it.inqryAnswr?.let { item ->
                    textReply.text = item
                    // Answer box appears only when an answer string exists; otherwise it is
                    // removed from layout.
                    textReply.visibility = View.VISIBLE
                } ?: run {
                    textReply.visibility = View.GONE
                }

                // The body list is rebuilt from it.body with an empty second list on each
                // emission.
                recyclerNoticeDetail.adapter = UseDefaultDetailAdapter(it.body, emptyList())
                recyclerNoticeDetail.addItemDecoration(getDefaultItemDecoration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_default_detail)

        inquiryDetailViewModel = UseInquiryDetailViewModel.create(this)
        // A missing extra reads as 0, so it is rejected by the check below.
        val parameterBbsSeq = intent.getIntExtra(PARAM_BBS_SEQ, 0)
        if (parameterBbsSeq < 1) {
            ToastUtil.toast(this, "존재하지 않는 게시물 입니다.")
            finish()
            // Returning skips view setup and the request, so nothing touches the uninitialized
            // views after finish.
            return
        }

        // Blank action bar title; the inquiry title is shown in textTitle instead.
        initSubPageActionBar("")
        initView()
        setView()

        // Sent after the observer is registered, so the response is delivered to the bound views.
        inquiryDetailViewModel.requestInquiryData(this, parameterBbsSeq)
    }

    companion object {
        private const val PARAM_BBS_SEQ = "PARAM_BBS_SEQ"

        /**
         * A null bbsSeq is stored as 0, which onCreate rejects: start(context, null) shows the
         * toast and closes the screen.
         */
        fun start(context: Context, bbsSeq: Int?) {
            val intent = Intent()
            intent.setClass(context, UseInquiryDetailActivity::class.java)
            intent.putExtra(PARAM_BBS_SEQ, bbsSeq ?: 0)
            context.startActivity(intent)
        }
    }
}
