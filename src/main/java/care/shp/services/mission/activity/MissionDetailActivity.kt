/*
 * Shows one mission's details as an overlay with shared-element transitions, loaded by the
 * sequence number in the launching intent. onCreate reads the sequence and list status from the
 * intent, and every onResume calls requestDetailInfo. That call's success handler rebinds the
 * click handlers and fills the views through setDetailInfo. The mission item stored there is
 * shared state: initGoButton reads it to pick the action button's label and enabled state, and the
 * button's click handler reads it to complete the mission on the server, close the screen or start
 * the mission. Results from a started mission arrive in onActivityResultCallback.
 */
package care.shp.services.mission.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.transition.ArcMotion
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet
import android.view.View
import android.view.WindowInsetsController
import android.view.animation.OvershootInterpolator
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.databinding.ActivityMissionDetailBinding
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.mission.MissionManager
import care.shp.services.mission.model.MissionDetailInfoModel
import care.shp.services.mission.model.data.MissionItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Calendar
import java.util.Date

class MissionDetailActivity : BaseActivity() {
    private var _binding: ActivityMissionDetailBinding? = null
    /**
     * Non-null view of the binding, valid only after onCreate inflates it; earlier access throws.
     */
    private val binding get() = _binding!!

    /**
     * -1 marks a missing sequence, and onCreate then shows an alert whose button closes the
     * screen.
     */
    private var mMissionSequence: Int = -1
    /**
     * List status from the intent, defaulting to "T"; setDetailInfo overwrites it with "E" once
     * the end date has passed, and initGoButton branches on it.
     */
    private lateinit var mMissionListType: String

    /**
     * The label is chosen from the completion flag first, then the list status, then the content
     * code. Example: mssnChkYn "Y" disables the button with the clear label whatever the status,
     * while an unchecked mission with status "T" and code "C32913" is enabled with the confirm
     * label.
     */
    fun initGoButton(mssnChkYn: String?) {
        binding.btnGo.apply {
            val missionInfo = mMissionDetailInfo
            // For this content code the button is hidden and none of the labelling below runs.
            if ("C32921" == missionInfo?.mssnCtntCd) {
                visibility = View.INVISIBLE
                return@apply
            }

            val isChecked = StringUtil.isY(mssnChkYn)
            visibility = View.VISIBLE
            // The chosen word is formatted into the mission_detail_button string.
            text = getString(R.string.mission_detail_button,
                when {
                    isChecked -> {
                        isEnabled = false
                        getString(R.string.mission_detail_button_clear)
                    }
                    "E" == mMissionListType -> {
                        getString(R.string.mission_detail_button_close)
                    }
                    "S" == mMissionListType -> {
                        getString(R.string.mission_detail_button_soon)
                    }
                    "T" == mMissionListType -> {
                        isEnabled = true
                        when (missionInfo?.mssnCtntCd) {
                            "C32920" -> getString(R.string.mission_detail_button_check)
                            "C32913" -> getString(R.string.mission_detail_button_confirm)
                            else -> getString(R.string.mission_detail_button_go)
                        }
                    }
                    else -> {
                        getString(R.string.mission_detail_button_go)
                    }
                }
            )
        }
    }

    /**
     * Called from onCreate and again after each detail response; setOnClickListener replaces the
     * earlier handlers rather than adding more.
     */
    private fun initView() {
        binding.blurView.setOnClickListener {
            supportFinishAfterTransition()
        }

        binding.btnClose.setOnClickListener {
            supportFinishAfterTransition()
        }

        // The action depends on the content code of the loaded mission; with no mission loaded the
        // when sees null, takes the else branch and does nothing.
        binding.btnGo.setOnClickListener {
            mMissionDetailInfo.apply {
                when (this?.mssnCtntCd) {
                    "C32920" -> {
                        this?.let { missionInfo ->
                            MissionManager.requestUserCompleteAPI(
                                this@MissionDetailActivity,
                                missionInfo.prgMssnMppnSeq,
                                {
                                    // On success the button switches straight to the completed
                                    // state without a new fetch.
                                    initGoButton("Y")
                                    shpApplication.showMissionCompleteView(mMissionDetailInfo, this@MissionDetailActivity)   // mission complete view
                                },
                                {
                                    DialogUtil.showFailDialog(this@MissionDetailActivity, it)
                                }
                            )
                        }
                    }
                    "C32913" -> {
                        // For this content code the button only closes the screen.
                        supportFinishAfterTransition()
                    }
                    else -> {
                        this?.let {
                            // The mission's outcome comes back through onActivityResultCallback.
                            MissionManager.startMission(this@MissionDetailActivity, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the detail for mMissionSequence; a response whose mssnDtl is null leaves the views
     * unchanged.
     */
    private fun requestDetailInfo() {
        requestManager.sendRequest(this, MissionDetailInfoModel(mMissionSequence), object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    // When the listener reports a token refresh, the result is not used and the
                    // same request is sent again.
                    if (refreshToken) {
                        requestDetailInfo()
                        return
                    }

                    (result as MissionDetailInfoModel.RS).mssnDtl?.let {
                        initView()
                        setDetailInfo(it)
                    }
                }
        })
    }

    private fun setDetailInfo(info: MissionItem) {
        // Stored first so that initGoButton and the click handler read this item.
        mMissionDetailInfo = info
        info.apply{
            val endDate = DateUtil.parse(mssnEndDt, "yyyyMMdd")
            // The end date is moved to 23:59:59 of its day, so the mission counts as open through
            // its last day; once that moment is before now, the status becomes "E".
            val cdCalendar = Calendar.getInstance().apply {
                time = endDate
                set(Calendar.HOUR, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
            }

            if (cdCalendar.time.before(Date())) {
                mMissionListType = "E"
            }

            initGoButton(mssnChkYn)
            binding.tvMissionTitle.text = mssnNm
            // Term type C32802 shows the start and end dates, each turned from yyyyMMdd into
            // yy.MM.dd and joined by " - "; any other term type shows only the end date.
            binding.tvMissionPeriod.text = if (mssnTermTypCd == "C32802")
                String.format("%s - %s", DateUtil.format(mssnStrtDt, "yyyyMMdd", "yy.MM.dd"), DateUtil.format(mssnEndDt, "yyyyMMdd", "yy.MM.dd"))
            else DateUtil.format(mssnEndDt, "yyyyMMdd", "yy.MM.dd")
            binding.tvMissionCompleteUserCount.text = String.format("%s명 완료", cmpltPsnCnt)
            binding.tvMissionDescription.text = mssnMemo

            // 미션 타입 이미지 변경
            binding.imgMissionType.apply {
                // The category icon is looked up by mssnTypCd; with no match, the image is left as
                // it is.
                MissionManager.missionCategoryIconArray.firstOrNull { item -> item.code == mssnTypCd }?.let { icon ->
                    Glide.with(this@MissionDetailActivity)
                        .load(icon.icRound)
                        .apply(RequestOptions().circleCrop())
                        .into(this)
                }
            }
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result with data for MISSION_REQUEST_CODE is handled. A completed mission
        // shows the popup and clears the stored item, and the onResume that follows reloads it.
        if (data != null && requestCode == MissionManager.MISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val isMissionComplete = data.getBooleanExtra("is_mission_complete", false)
            if (isMissionComplete) {
                showMissionCompletePopup(this)
                mMissionDetailInfo = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // open transition
        window.sharedElementEnterTransition = TransitionSet().apply {
            interpolator = OvershootInterpolator(0.7f)
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(ChangeBounds().apply { pathMotion = ArcMotion() })
            addTransition(ChangeTransform())
            addTransition(ChangeClipBounds())
            addTransition(ChangeImageTransform())
        }
        // return transition
        window.sharedElementReturnTransition = TransitionSet().apply {
            interpolator = OvershootInterpolator(0.7f)
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(ChangeBounds().apply { pathMotion = ArcMotion() })
            addTransition(ChangeTransform())
            addTransition(ChangeClipBounds())
            addTransition(ChangeImageTransform())
        }

        super.onCreate(savedInstanceState)
        // A half-transparent black window background lets the launching screen show around the
        // detail card.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window.statusBarColor = getColor(R.color.color_4a4a4a)
        // On API 30 and above the light-status-bar flag is cleared, so status icons draw light on
        // the dark bar.
        if (Build.VERSION.SDK_INT >= 30) {
            window.decorView.windowInsetsController
                ?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
        }
        _binding = ActivityMissionDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mMissionSequence = intent.getIntExtra("mission_sequence", -1)
        mMissionListType = intent.getStringExtra("mission_status_type") ?: "T"
        // A missing sequence only shows the alert; the setup below still runs, and onResume still
        // sends a request.
        if (mMissionSequence == -1) {
            DialogUtil.showAlertDialog(this, "미션 정보를 찾을 수 없습니다.", object : IDialogButtonListener(){
                override fun onLeftClick() {
                    supportFinishAfterTransition()
                }
            })
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here refreshes the detail each time the screen comes back, such as after a
        // started mission finishes.
        requestDetailInfo()
    }
}
