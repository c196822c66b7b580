/*
 * Shows a challenge completion certificate. On creation the screen binds its views and wires the
 * close, share and save buttons, then sends one completion request. A successful response fills
 * the certificate text, and the profile image comes from the locally stored profile. Share and
 * save both act on the screenshotLayout container, so they capture whatever setData has written
 * there by the time they are pressed. A failed request shows a failure dialog with the returned
 * code and leaves the views as the layout defines them.
 */
package care.shp.services.challenge.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.get

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.model.ChallengeCompletionModel

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ChallengeCompleteActivity : BaseActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var imgProfile: ImageView
    private lateinit var tvNickname: TextView
    private lateinit var tvTeamName: TextView
    private lateinit var tvTotalTitle: TextView
    private lateinit var tvTotalValue: TextView
    private lateinit var tvSoloRank: TextView
    private lateinit var tvTeamRank: TextView
    private lateinit var tvTotalCount: TextView
    private lateinit var tvPeriod: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvCompletionDate: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme(R.color.color_2f2f2f)
        setContentView(R.layout.activity_challenge_completion)
        // initView binds every lateinit view before it starts the request, so setData never runs
        // against unbound fields.
        initView()
    }

    private fun initView() {
        val btnClose = findViewById<ImageButton>(R.id.btn_close)
        btnClose.setOnClickListener { finish() }

        tvTitle = findViewById(R.id.tv_title)
        imgProfile = findViewById(R.id.img_profile)
        tvNickname = findViewById(R.id.tv_nick_name)
        tvTeamName = findViewById(R.id.tv_company_name)
        tvTotalTitle = findViewById(R.id.tv_total_title)
        tvTotalValue = findViewById(R.id.tv_total_value)
        tvSoloRank = findViewById(R.id.tv_solo_rank)
        tvTeamRank = findViewById(R.id.tv_team_rank)
        tvTotalCount = findViewById(R.id.tv_total_count)
        tvPeriod = findViewById(R.id.tv_period)
        tvDescription = findViewById(R.id.tv_description)
        tvCompletionDate = findViewById(R.id.tv_completion_date)

        // Share and save both use this one container, so they capture the same region of the
        // screen.
        val layout = findViewById<LinearLayout>(R.id.screenshotLayout)

        val btnShare = findViewById<LinearLayout>(R.id.btn_share)
        btnShare.setOnClickListener {
            DialogUtil.showShareDialog(
                this,
                layout,
                null,
                null
            )
        }

        val btnSave = findViewById<LinearLayout>(R.id.btn_save)
        btnSave.setOnClickListener {
            // The toast appears only when createScreenshot reports success, and a failed save
            // shows nothing here.
            if (ImageUtil.createScreenshot(this, layout, null)) {
                ToastUtil.toast(this, R.string.common_save_image)
            }
        }

        // This call must stay after the view bindings above, or setData would touch uninitialized
        // lateinit properties.
        requestCompletionInfo()
    }

    private fun requestCompletionInfo() {
        getRequestManager().sendRequest(this, ChallengeCompletionModel(), object : IHTTPListener() {
            // When cmpltnInfo is null, setData is skipped and the certificate keeps its layout
            // defaults.
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                (result as ChallengeCompletionModel.RS).cmpltnInfo?.let { setData(it) }
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                // The base handling runs first, and then this screen adds its own failure dialog
                // carrying the server code.
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(this@ChallengeCompleteActivity, code, null)
            }
        })
    }

    private fun setData(response: ChallengeCompletionModel.RS.CompletionInfo) {
        // This participation type hides the fourth and fifth table columns
        if ("C33601" == response.clgPtcptTyp) {
            // Child indices 3 and 4 are read through the androidx ViewGroup get operator, which
            // throws if the table has fewer than five children.
            val table = findViewById<LinearLayout>(R.id.tableLayout)
            // The weight sum is lowered so the remaining visible columns fill the row once two are
            // hidden.
            table.weightSum = 3.5f
            table[3].visibility = View.GONE
            table[4].visibility = View.GONE
        }

        // The challenge type name goes on the first line, and the fixed caption goes on a second
        // line after the newline.
        val title = String.format("%s\n챌린지 완주증서", response.clgTypNm)
        tvTitle.text = title

        // The image URL comes from the stored user profile rather than the response. It is cropped
        // to a circle, and image_basic_profile is the placeholder.
        Glide.with(this)
            .load(CommonUtil.getProfile(this)?.profile?.profileImgUrl)
            .placeholder(R.drawable.image_basic_profile)
            .apply(RequestOptions().circleCrop())
            .into(imgProfile)

        tvNickname.text = response.usrNcknm
        // A null or empty team name is shown as "-".
        tvTeamName.text = StringUtil.replaceNullOrEmpty(response.teamNm, "-")

        val totalTitle = String.format("누적 %s", response.clgTypNm)
        tvTotalTitle.text = totalTitle

        tvTotalValue.text = StringUtil.toMoneyFormat(response.totVl)

        // A rank of 0 is replaced by "-": 12 gives "12위", while 0 gives "-위".
        val soloRank = String.format("%s위", StringUtil.replaceEqual(response.usrRnk, 0, "-"))
        tvSoloRank.text = soloRank

        val teamRank = String.format("%s위", StringUtil.replaceEqual(response.teamRnk, 0, "-"))
        tvTeamRank.text = teamRank

        // A team count of 0 is also shown as "-": 40 gives "/40팀".
        val totalCount = String.format("/%s팀", StringUtil.replaceEqual(response.teamCnt, 0, "-"))
        tvTotalCount.text = totalCount

        val pattern = "yyyy-MM-dd"
        val newPattern = "yyyy.MM.dd"
        // Both dates are rewritten from dash-separated to dot-separated form before they are
        // joined with " ~ ".
        val startDate = DateUtil.format(response.prgStrDt, pattern, newPattern)
        val endDate = DateUtil.format(response.prgEndDt, pattern, newPattern)
        val period = String.format("%s ~ %s", startDate, endDate)
        tvPeriod.text = period

        // The bold span runs from index 0 for the length of the company name, so it lines up only
        // if the formatted string starts with that name. A null name gives an empty span.
        tvDescription.text = SpanUtil.setBoldSpan(
            getString(R.string.challenge_completion_description, response.dsbdCmpnyNm),
            start = 0, end = response.dsbdCmpnyNm?.length ?: 0
        )
        // The completion date is shown exactly as received, without the reformatting applied to
        // the period.
        tvCompletionDate.text = response.cpltCtfctStrtDt
    }
}
