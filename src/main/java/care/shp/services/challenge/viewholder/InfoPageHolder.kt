/*
 * Fills the challenge information page from a ChallengeInfoModel response: a dashboard area, a
 * collapsible reward section and a collapsible guide section. The dashboard shows a server image
 * when clgIntroTyp is "I" and a local icon plus intro text when it is "T"; otherwise it is hidden.
 * Each section header uses its isSelected state as its open flag. A click flips the content
 * visibility and the flag, then copies the flag to the header's second child. Nothing is filled if
 * chlgNoticeInfo is null.
 */
package care.shp.services.challenge.viewholder

import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.get
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.StringUtil
import care.shp.services.challenge.model.ChallengeInfoModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

class InfoPageHolder(v: View) : BaseViewHolder(v) {

    private val imgDashboardBackground = v.findViewById<ImageView>(R.id.img_info_dashboard_background)   // 대시보드 이미지 영역
    private val imgDashboardIconView = v.findViewById<ImageView>(R.id.img_info_dashboard_icon)
    private val tvDashboardMessage = v.findViewById<TextView>(R.id.tv_info_dashboard_message)
    private val rewardContentLayout = v.findViewById<LinearLayout>(R.id.rewardContentLayout)   // 보상 이미지 + 내용
    private val imgReward = v.findViewById<ImageView>(R.id.img_reward)  // 보상 이미지 영역
    private val tvReward = v.findViewById<TextView>(R.id.tv_reward_description) // 보상 내용 영역
    private val infoContentLayout = v.findViewById<LinearLayout>(R.id.infoContentLayout) // 챌린지 정보 컨텐츠영역
    private val tvInfo = v.findViewById<TextView>(R.id.tv_info) // 챌린지 정보 내용 영역

    override fun setData(data: Any?) {
        data as ChallengeInfoModel.RS
        // 정보 컨텐츠
        val info: ChallengeInfoModel.RS.ChallengeInfo = data.chlgNoticeInfo ?: return

        // 챌린지 대시보드 영역
        if (info.clgIntroTyp == "I") { // 이미지 첨부 케이스
            // Glide takes the corners in the order top-left, top-right, bottom-right, bottom-left,
            // so only the bottom corners are rounded, by 12 pixels.
            val shapeAppearanceModel = GranularRoundedCorners(0f, 0f, 12f, 12f)
            Glide.with(mContext)
                .load(info.clgIntroFilePath)
                .apply(RequestOptions().transform(CenterInside(), shapeAppearanceModel))
                .into(imgDashboardBackground)
        } else if (info.clgIntroTyp == "T") { // 텍스트 안내 케이스
            // "C33501" picks the calorie image, and any other clgTyp gets the step image.
            imgDashboardIconView.setImageResource(
                if ("C33501" == info.clgTyp) R.drawable.image_challenge_info_calorie
                else R.drawable.image_challenge_info_step
            )
            tvDashboardMessage.text = info.clgIntro
        } else { // 대시보드 미사용
            (findViewById(R.id.dashboardLayout) as FrameLayout).visibility = View.GONE
        }

        // 보상 정보 영역
        val visible = StringUtil.isY(info.rwrdInfYn)
        (findViewById(R.id.rewardLayout) as RelativeLayout).also {
            // The header starts in the open state. When rwrdInfYn is not Y, the whole header is
            // hidden anyway.
            it.isSelected = true
            it.visibility = if (visible) View.VISIBLE else View.GONE
            // 보상 컨텐츠 open status 처리
            rewardContentLayout.visibility = if (visible) View.VISIBLE else View.GONE
            it.setOnClickListener {
                // The state is read before it is flipped: an open (selected) header hides the
                // content and becomes unselected, and the next click reverses this.
                rewardContentLayout.visibility = if (it.isSelected) View.GONE else View.VISIBLE
                it.isSelected = !it.isSelected
                (it as RelativeLayout).get(1).isSelected = it.isSelected
            }
        }
        // No reward image is requested when the path is null, but tvReward is set either way.
        info.clgRwrdFilePath?.let {
            Glide.with(mContext)
                .load(it)
                .into(imgReward)
        }
        tvReward.text = info.rwrdInf

        // 챌린지 안내 정보 영역
        (findViewById(R.id.infoLayout) as RelativeLayout).also {
            // The header is marked open here while infoContentLayout keeps its inflated
            // visibility, so the first click always hides the content.
            it.isSelected = true
            it.setOnClickListener {
                infoContentLayout.visibility = if (it.isSelected) View.GONE else View.VISIBLE
                it.isSelected = !it.isSelected
                (it as RelativeLayout).get(1).isSelected = it.isSelected
            }
        }
        // "· " becomes "·&nbsp;" so a bullet stays on the same line as its text, and newlines
        // become <br> because HTML rendering ignores raw line breaks. A null clgRmd renders as
        // empty text.
        tvInfo.text = Html.fromHtml(
            info.clgRmd
                ?.replace("· ", "·&nbsp;")?.replace("\n", "<br>") ?: ""
        )
    }

}
