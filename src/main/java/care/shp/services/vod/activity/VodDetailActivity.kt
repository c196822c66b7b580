/*
 * Shows one exercise program's detail screen: onCreate resolves the class type and program
 * sequence from the intent or the mission detail, then initView wires the views and sends the
 * detail request. The response fills shared fields (clip list, body parts, set count, end date);
 * setVodDetailInfo renders them and the adapter lists the clips. The radio group switches between
 * the clip list and the program info panel. Adapter selection and the select-all checkbox drive
 * the start button label, onClick passes the checked clips and those fields to VodPlayerActivity,
 * and back presses check the stored end date to choose the result.
 */
package care.shp.services.vod.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.vod.adapter.VodDetailListAdapter
import care.shp.services.vod.model.VodProgramDetailModel
import care.shp.services.vod.model.data.VodInfo
import care.shp.services.vod.model.data.VodProgramInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.flexbox.FlexboxLayout

import java.util.Locale

class VodDetailActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to launchActivityForResult when the player is opened.
         */
        private const val REQUEST_PLAY = 74565
    }

    // Layouts
    private lateinit var tvTotalPlayTime: TextView
    private lateinit var btnStartTraining: Button
    private lateinit var mCheckBoxAll: CheckBox
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Starts as basic, is overwritten in onCreate from the "classType" extra and then by the
     * mission detail if present, is sent with the detail request, and decides the
     * "premium"/"basic" type extra.
     */
    private var mClassType = VodMainActivity.CLASS_TYPE_BASIC
    private lateinit var exrcsRcmndSeq: String
    private var prgDtl: String? = null
    private var exrcsVdClpList: ArrayList<VodInfo>? = null
    private var exrcsPrtsList: ArrayList<String>? = null
    /**
     * Stays 1 unless the response enables sets; it is shown in the header and passed to both the
     * adapter and the player.
     */
    private var exrSet = 1
    /**
     * True only when the program type code equals the value compared in requestRecExrDetail; it
     * shows or hides the select-all checkbox and is passed to the adapter.
     */
    private var isSelectable = false
    /**
     * Analytics action id sent on start; setStartButtonTitle switches it between the full-play id
     * and the partial-selection id.
     */
    private var mAnalyticsButtonId = "clss_view_play"

    private fun setVodDetailInfo(exrcsRcmndInfo: VodProgramInfo) {
        Glide.with(this).load(exrcsRcmndInfo.filePath).into(findViewById<ImageView>(R.id.img_thumb))
        (findViewById<View>(R.id.tv_vod_time) as TextView).text = exrcsRcmndInfo.exrcsTm
        val tvSetCount = findViewById<TextView>(R.id.tv_set_count)
        // The also block stores the flag in exrcsSetUseYn as a side effect; when sets are unused,
        // the whole parent row is hidden, not just the count text.
        if (StringUtil.isY(exrcsRcmndInfo.exrcsSetUseYn).also { exrcsSetUseYn = it }) {
            this.exrSet = exrcsRcmndInfo.exrcsSet
            tvSetCount.text = String.format("%s세트", exrSet)
        } else {
            val layout = tvSetCount.parent as LinearLayout
            layout.visibility = View.GONE
        }
        (findViewById<View>(R.id.tv_vod_calorie) as TextView).text = String.format(Locale.getDefault(), "%dkcal", exrcsRcmndInfo.clry)
        (findViewById<View>(R.id.tv_vod_title) as TextView).text = exrcsRcmndInfo.exrcsPrgrmMn
        val subTitle = findViewById<TextView>(R.id.tv_vod_sub_title)
        val exrcsPrgrmSnTxt = exrcsRcmndInfo.exrcsPrgrmSn
        // A null or empty subtitle hides the view instead of showing blank text.
        if (exrcsPrgrmSnTxt != null && exrcsPrgrmSnTxt.isNotEmpty()) {
            subTitle.text = exrcsRcmndInfo.exrcsPrgrmSn
        } else {
            subTitle.visibility = View.GONE
        }
        (findViewById<View>(R.id.tv_vod_content) as TextView).text = exrcsRcmndInfo.cntnt
        (findViewById<View>(R.id.tv_vod_goal) as TextView).text = exrcsRcmndInfo.exrcsGoal
        (findViewById<View>(R.id.tv_vod_level) as TextView).text = exrcsRcmndInfo.exrcsLvl
        (findViewById<View>(R.id.ic_vod_exercise) as ImageView).setImageResource(ExerciseUtil.getExerciseResource(exrcsRcmndInfo.exerciseId))
        (findViewById<View>(R.id.tv_vod_exercise_name) as TextView).text = exrcsRcmndInfo.exrcsMets
        // isSelectable must already be set; requestRecExrDetail assigns it before calling this
        // method.
        mCheckBoxAll.visibility = if (isSelectable) View.VISIBLE else View.GONE
    }

    /**
     * Runs when the second radio button is checked. Before a response arrives, the lists are null
     * and no chips are added.
     */
    private fun setVodDetailInfo() {
        mVodInfoLayout.visibility = View.GONE
        mProgramInfoLayout.visibility = View.VISIBLE
        val flexBox = findViewById<FlexboxLayout>(R.id.flexbox_body_part)
        // Clearing first stops duplicate chips each time the tab is chosen again.
        flexBox.removeAllViews()
        exrcsPrtsList?.forEach { part ->
            flexBox.addView(getBodyPartView(flexBox, part))
        }

        // The attachment area is hidden only when both the text and the image path are null or
        // empty; either one is enough to show it.
        val noData = prgDtl.isNullOrEmpty() && detailInfoFilePath.isNullOrEmpty()
        findViewById<FrameLayout>(R.id.program_attach_layout).visibility = if (noData) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_program_info).text = prgDtl
        val image = findViewById<ImageView>(R.id.img_program_info)
        Glide.with(this)
                .load(detailInfoFilePath)
                .transform(RoundedCorners(35))
                .into(image)
    }

    /**
     * The icon is set only when the part name is a key in mVodPartMap, so unknown names keep the
     * layout's own icon; a mapped 0 clears the background.
     */
    private fun getBodyPartView(parent: ViewGroup, part: String): View {
        val view = layoutInflater.inflate(R.layout.view_holder_vod_body_part, parent, false) as LinearLayout
        mVodPartMap[part]?.let {
            view.findViewById<ImageView>(R.id.img_icon).setBackgroundResource(it)
        }
        view.findViewById<TextView>(R.id.tv_part_name).text = part
        return view
    }

    /**
     * Time of the last accepted start tap, used for the 3-second debounce in onClick.
     */
    private var mLastClickTime: Long = 0
    /**
     * Day value from the response; onHandleBackPressed appends a time to it and parses it as
     * yyMMddHHmmss.
     */
    private var mAfEndDate: String? = null

    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mTotalPlayLayout: LinearLayout
    private lateinit var mVodInfoLayout: LinearLayout
    private lateinit var mProgramInfoLayout: LinearLayout

    private lateinit var mAdapter: VodDetailListAdapter

    /**
     * mAdapter is created inside the RecyclerView block, and the checkbox listener reads it only
     * when clicked. The request is sent last, so every view exists when the response arrives.
     */
    private fun initView() {
        setTitle(R.string.vod_detail_title)

        mRadioGroup = findViewById(R.id.radioGroup)
        mRadioGroup.check(R.id.rdo_vod_info)
        mRadioGroup.setOnCheckedChangeListener { _, id ->
            if (id == R.id.rdo_vod_info) {
                setVodInfo()
            } else {
                setVodDetailInfo()
            }
        }

        mTotalPlayLayout = findViewById(R.id.totalPlayLayout)
        tvTotalPlayTime = findViewById(R.id.tv_total_play_time)
        mVodInfoLayout = findViewById(R.id.vod_list_layout)
        mProgramInfoLayout = findViewById(R.id.program_info_layout)

        // A click listener fires only on user taps, so setting isChecked from the selection
        // callback does not trigger checkAll again.
        mCheckBoxAll = findViewById<CheckBox>(R.id.chk_all).apply {
            setOnClickListener {
                mAdapter.checkAll(isChecked)

                // A checkCount of 0 hides the partial-play row in both cases: checked gives the
                // full-play label, and unchecked has nothing selected.
                setStartButtonTitle(isChecked, 0, mAdapter.itemCount)
            }
        }

        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@VodDetailActivity)
            mAdapter = VodDetailListAdapter(this@VodDetailActivity)
            // Called after each item toggle. For example, 3 of 3 checked ticks select-all, while 2
            // of 3 clears it and builds the count label from 2 and 3 with the selected play time.
            mAdapter.setOnSelection { checkCount, totalCount, totalPlayTime ->
                mCheckBoxAll.isChecked = checkCount == totalCount

                setStartButtonTitle(mCheckBoxAll.isChecked, checkCount, totalCount, totalPlayTime)
            }
            adapter = mAdapter
        }

        btnStartTraining = findViewById(R.id.btn_start_training)
        setOnClickListener(intArrayOf(R.id.btn_start_training))

        requestRecExrDetail()
    }

    /**
     * On a token refresh the request is sent again instead of using the result.
     */
    private fun requestRecExrDetail() {
        val request = VodProgramDetailModel(mClassType, exrcsRcmndSeq)
        requestManager.sendRequest(this, request, object : IHTTPListener() {

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isRefreshToken: Boolean) {
                if (isRefreshToken) {
                    requestRecExrDetail()
                } else {
                    result as VodProgramDetailModel.RS

                    // Every successful load sets RESULT_OK with the sequence, so the caller
                    // receives it even on a plain back.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("seq", result.exrcsRcmndInfo?.exrcsRcmndSeq)
                    })
                    mAfEndDate = result.afEndDtm

                    // Falls back to an empty string, so the lateinit field is initialized once any
                    // response arrives.
                    exerciseId = result.exrcsRcmndInfo?.exerciseId ?: ""
                    exrcsVdClpList = result.exrcsVdClpList
                    exrcsPrtsList = result.exrcsPrtsList

                    isSelectable = "C31902" == result.exrcsRcmndInfo?.exrcsPrgrmTp
                    detailInfoFilePath = result.exrcsRcmndInfo?.detailInfoFilePath
                    prgDtl = result.exrcsRcmndInfo?.prgDtl

                    // The fields above are already assigned when info is null; returning here
                    // skips rendering and leaves the adapter without data.
                    if (result.exrcsRcmndInfo == null) {
                        DialogUtil.showAlertDialog(this@VodDetailActivity, "")
                        return
                    }

                    setVodDetailInfo(result.exrcsRcmndInfo!!)

                    if (exrcsVdClpList != null) {
                        // Set information is handed to the adapter before the clip data.
                        mAdapter.setSetInfo(exrSet, isSelectable)
                        mAdapter.setData(exrcsVdClpList)
                        tvTotalPlayTime.text = result.exrcsRcmndInfo?.exrcsTm
                    } else {
                        mRecyclerView.visibility = View.GONE
                    }

                    findViewById<Button>(R.id.btn_start_training).isEnabled = ArrayUtil.isNotNullAndEmpty(exrcsVdClpList)
                }
            }

            // Any failure shows the fail dialog, and its left button closes the screen.
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(this@VodDetailActivity, code, object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        finish()
                    }
                })
            }
        })
    }

    /**
     * Returns OK with the isB2BExpired flag and closes; only the back-press path calls this, after
     * the end date has passed.
     */
    private fun setResult() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("isB2BExpired", true)
        })
        finish()
    }

    /**
     * Example: all items checked gives the plain play label. With 2 of 5 checked, the label is
     * built from 2 and 5, the select analytics id is set, and the total-play row shows
     * totalPlayTime.
     */
    private fun setStartButtonTitle(isAllChecked: Boolean, checkCount: Int, totalCount: Int, totalPlayTime: String? = null) {
        val startButtonText = if (isAllChecked) {
            mAnalyticsButtonId = "clss_view_play"
            getString(R.string.vod_detail_label_play_button)
        } else {
            mAnalyticsButtonId = "clss_view_play_select"
            getString(R.string.vod_detail_label_play_button_count, checkCount, totalCount)
        }

        // Reads the checkbox itself rather than isAllChecked; both callers pass a value equal to
        // that state.
        val visibility = if (mCheckBoxAll.isChecked || checkCount == 0) View.GONE else View.VISIBLE
        if (visibility == View.VISIBLE) {
            tvTotalPlayTime.text = totalPlayTime
        }

        mTotalPlayLayout.visibility = visibility
        btnStartTraining.text = startButtonText
    }

    private fun setVodInfo() {
        mVodInfoLayout.visibility = View.VISIBLE
        mProgramInfoLayout.visibility = View.GONE
    }

    override fun finish() {
         // Runs on every close path, including setResult and the fail dialog.
         AnalyticsUtil.clearStartParameter("clss_start_id")
        super.finish()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_start_training) {
            // Taps within 3000 ms of the last accepted tap are ignored; mLastClickTime is not
            // updated when the method returns early on an empty selection.
            if ((System.currentTimeMillis() - mLastClickTime) < 3000) return

            val type = if (mClassType == VodMainActivity.CLASS_TYPE_PREMIUM) {
                "premium"
            } else {
                "basic"
            }

            val checkedList = mAdapter.getCheckedVideoList()
            if (checkedList.isEmpty()) {
                ToastUtil.snackBar(this@VodDetailActivity, R.string.vod_detail_empty_play_list)
                return
            }

            val intent = Intent(this@VodDetailActivity, VodPlayerActivity::class.java).apply {
                putExtra("data", checkedList)
                putExtra("exrcsSet", exrSet)
                putExtra("exrcsSetUseYn", exrcsSetUseYn)
                putExtra("exrcsRcmndSeq", exrcsRcmndSeq)
                putExtra("type", type)
                putExtra("exerciseId", exerciseId)
                putExtra("title", findViewById<TextView>(R.id.tv_vod_title).text)
                putExtra("mission_detail_info", mMissionDetailInfo)
            }
            // One state code from the wearable check blocks playback and shows the exercising
            // alert, posted through runOnUiThread; any other code logs the event and opens the
            // player.
            shpApplication.mWearableManager.checkConnectState { code ->
                if (code == 41001) {
                    runOnUiThread {
                        DialogUtil.showAlertDialog(this@VodDetailActivity, getString(R.string.setting_wearable_exercising_comment))
                    }
                } else {
                    AnalyticsUtil.trackingEvent(actionId =
                            mAnalyticsButtonId, param = arrayOf(Pair("type", type)))
                    launchActivityForResult(intent, REQUEST_PLAY)
                }
            }
            mLastClickTime = System.currentTimeMillis()
        }
    }

    /**
     * Extras are read first, the mission detail overrides them, and initView then sends the
     * request with the final values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_detail)

        mClassType = intent.getIntExtra("classType", VodMainActivity.CLASS_TYPE_BASIC)
        exrcsRcmndSeq = intent.getStringExtra("exrcsRcmndSeq") ?: ""
        // Only the first mission entry is used; one sub-value code selects basic and any other
        // value selects premium, while a missing mssnDtlVal gives an empty sequence.
        mMissionDetailInfo?.mssnDtlInfo?.get(0)?.run {
            mClassType = if (mssnDtlSubVal == "C33203") VodMainActivity.CLASS_TYPE_BASIC else VodMainActivity.CLASS_TYPE_PREMIUM
            exrcsRcmndSeq = mssnDtlVal ?: ""
        }

        initSubPageActionBar("")

        initView()
    }

    /**
     * A stored day value gets "235959" appended, meaning the end of that day. If the current time
     * is past it, the expired result is returned; otherwise, or with no end date, normal back
     * handling runs.
     */
    override fun onHandleBackPressed() {
        mAfEndDate?.apply {
            mAfEndDate = "${this}235959"
            val endTime = DateUtil.getMillis(mAfEndDate!!, "yyMMddHHmmss")
            if (System.currentTimeMillis() > endTime) {
                setResult()
            } else {
                super.onHandleBackPressed()
            }
        } ?: super.onHandleBackPressed()
    }

    /**
     * True when the program uses sets; it is forwarded to the player.
     */
    private var exrcsSetUseYn = false

    private lateinit var exerciseId: String

    /**
     * Program-info image path taken from the response and loaded with rounded corners.
     */
    private var detailInfoFilePath: String? = null

    /**
     * Maps the body-part names in exrcsPrtsList to icon drawables; keys must match the response
     * text exactly, and the last entry maps to 0, which clears the chip's icon background.
     */
    private val mVodPartMap: HashMap<String, Int> = hashMapOf(
            "전신" to 	R.drawable.icon_vod_part_all,
            "어깨" to 	R.drawable.icon_vod_part_shoulder,
            "등" to 	R.drawable.icon_vod_part_back,
            "팔" to 	R.drawable.icon_vod_part_arms,
            "가슴" to 	R.drawable.icon_vod_part_breast,
            "코어" to 	R.drawable.icon_vod_part_core,
            "엉덩이" to 	R.drawable.icon_vod_part_hip,
            "허벅지" to 	R.drawable.icon_vod_part_thighs,
            "종아리" to 	R.drawable.icon_vod_part_calf,
            "운동 Tip" to 0
    )
}
