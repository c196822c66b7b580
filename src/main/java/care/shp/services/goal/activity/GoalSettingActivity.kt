/*
 * Loads the user's weight, step and water goals from the server and shows them in a read view with
 * a half-circle weight gauge. The same screen switches to an edit mode where the weight goal is
 * set through an EditText or a RulerView and the step and water goals through two SeekBars. The
 * flow runs onCreate, then initView, then requestGoalInfo, then bindGoalInfo, then refreshViews.
 * The single button calls enterEditMode first and saveGoal while editing; a successful save calls
 * exitEditMode and requests the goal info again. currentWeight sets the allowed input range,
 * selectedWeight is the weight that gets saved, and goalWeight is the value shown.
 */
package care.shp.services.goal.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.CustomCircleView
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.services.my_body.custom.RulerView
import care.shp.services.my_body.model.GoalSettingInfoModel
import care.shp.services.my_body.model.GoalSettingSaveModel
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 체중, 걸음, 물 섭취 목표를 조회하고 설정하는 액티비티.
 *
 */
class GoalSettingActivity : BaseActivity() {

    /**
     * 선택된 목표 체중
     */
    private var selectedWeight: Float = 0f

    /**
     * 보기모드 레이아웃
     */
    private lateinit var rlReadLayout: RelativeLayout

    /**
     * 반원 UI 뷰
     */
    private lateinit var mCircleView: CustomCircleView

    /**
     * 현재 체중 뷰
     */
    private lateinit var tvCurrentWeightView: TextView

    /**
     * 현재 체중 값
     */
    private lateinit var tvCurrentWeightInfo: TextView

    /**
     * 체중 목표 값
     */
    private lateinit var tvGoalWeightInfo: TextView

    /**
     * 체중 정보 레이아웃
     */
    private lateinit var layoutWeightInfo: LinearLayout

    /**
     * 컨텐츠 레이아웃
     */
    private lateinit var layoutContents: LinearLayout

    /**
     * 빈 화면 레이아웃
     */
    private lateinit var layoutEmpty: LinearLayout

    /**
     * 수정모드 레이아웃
     */
    private lateinit var rlEditLayout: RelativeLayout

    /**
     * 체중 목표 입력 에디트 박스
     */
    private lateinit var mEditWeightGoalView: EditText

    /**
     * 체중 선택 컨트롤
     */
    private lateinit var rulerView: RulerView

    /**
     * SeekBar 레이아웃
     */
    private lateinit var flSeekBarLayout: FrameLayout

    /**
     * 걸음 목표 표시 뷰
     */
    private lateinit var tvGoalStepView: TextView
    /**
     * 걸음 목표 조정 SeekBar
     */
    private lateinit var mSbStepGoal: SeekBar
    /**
     * 물 목표 표시 뷰
     */
    private lateinit var tvGoalWaterView: TextView
    /**
     * 물 목표 조정 SeekBar
     */
    private lateinit var mSbWaterGoal: SeekBar

    /**
     * 목표 설정 / 저장 버튼
     */
    private lateinit var btnSetInfo: Button

    /**
     * 목표 설정 필요 여부
     */
    private var goalSettingNeeded: Boolean = false

    /**
     * 수정 모드 여부
     */
    private var isEditMode: Boolean = false

    /**
     * 현재 체중 값
     */
    private var currentWeight = 0.0

    /**
     * 목표 체중 값
     */
    private var goalWeight = 0.0

    /**
     * 목표 체중 최소값
     */
    private var goalMinWeight = 0

    /**
     * 목표 체중 최대값
     */
    private var goalMaxWeight = 0

    /**
     * 목표 걸음 값
     */
    private var goalSteps = 0

    /**
     * 목표 물 양
     */
    private var goalWater = 0

    /**
     * 몸무게 최소 입력값.
     */
    private var minGoalWeight = 30.0

    /**
     * 몸무게 최대 입력값.
     */
    private var maxGoalWeight = 500.0

    /**
     * One listener serves both seek bars and picks the mapping by view id, so any bar other than
     * the step bar is treated as the water bar. Steps are progress * 1000 + 5000 and water is
     * progress * 100 + 500; saveGoal uses the same mapping and refreshViews reverses it.
     */
    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        /**
         * 조정 바 이동하는 경우 값을 조정
         *
         * @param seekBar
         * @param progress
         * @param fromUser
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            val progView: TextView
            val progGap: Int
            val progBase: Int
            if (seekBar?.id == R.id.sb_goal_step) {
                progView = tvGoalStepView
                progGap = 1000
                progBase = 5000
            } else {
                progView = tvGoalWaterView
                progGap = 100
                progBase = 500
            }

            // For example, step progress 3 gives 3 * 1000 + 5000 = 8,000 and water progress 10
            // gives 1,500.
            progView.text = DecimalFormat("#,###").format(progress * progGap + progBase)
            // The cast requires the label's parent to be a LinearLayout; any other parent makes it
            // throw.
            val layoutParams = progView.layoutParams as LinearLayout.LayoutParams

            seekBar?.let {
                // Centres the label over the thumb and clamps its left margin to [0, width - label
                // width]. For example, with width 1000 and max 10, part is 100. At progress 5 with
                // an 80-wide label, the margin is 500 - 40 = 460.
                val part: Double = it.measuredWidth.toDouble() / it.max
                val maxMargin = it.measuredWidth - progView.measuredWidth
                val newMargin = (part * progress - progView.measuredWidth / 2).roundToInt()
                layoutParams.leftMargin = newMargin
                if (newMargin < 0) {
                    layoutParams.leftMargin = 0
                } else {
                    if (0 <= newMargin && newMargin <= maxMargin) {
                        layoutParams.leftMargin = newMargin
                    } else {
                        layoutParams.leftMargin = maxMargin
                    }
                }
            }
            // Assigning the params back is what makes the view lay itself out again with the new
            // margin.
            progView.layoutParams = layoutParams
        }

        /**
         * 조정 바 클릭한 경우 현재 하는게 없음
         *
         * @param seekBar
         */
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        /**
         * 조정 바 터치 끝난 경우 현재 하는게 없음
         *
         * @param seekBar
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }

    /**
     * 현재 화면의 각종 View의 인스턴스와 Listener를 연결한다.
     */
    private fun initView() {
        // Runs the typed weight through the same check and clamping as the Done key; the
        // isInitialized check covers the callback firing before the EditText is assigned further
        // down.
        setKeyboardListener {

            if (::mEditWeightGoalView.isInitialized) {
                getWeightFromEditText(mEditWeightGoalView.text.toString(), this.mEditWeightGoalView)
            }

        }
        rlReadLayout = findViewById(R.id.rl_read_layout)

        // Sets up the gauge as a half circle; refreshViews later feeds it the current-weight ratio
        // and the goal angle.
        mCircleView = findViewById<CustomCircleView>(R.id.circleView).apply {
            setBgColor(R.color.color_f3f4f6)
            setProgressColor(android.R.color.black)
            setProgressPoint()
            this.setCirclePadding(30.toFloat())
            isHalfCircle(true)
        }
        tvCurrentWeightView = findViewById(R.id.tv_current_weight)
        tvCurrentWeightInfo = findViewById(R.id.tv_current_weight_info)
        tvGoalWeightInfo = findViewById(R.id.tv_goal_weight_info)
        layoutWeightInfo = findViewById(R.id.ll_weight_info)
        layoutContents = findViewById(R.id.ll_contents)
        layoutEmpty = findViewById(R.id.ll_empty_view)

        rlEditLayout = findViewById(R.id.rl_edit_layout)
        mEditWeightGoalView = findViewById(R.id.edt_weight_value)
        mEditWeightGoalView.let {
            // On IME Done the typed value is checked and clamped; returning false lets the default
            // handling of the action still run.
            it.setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getWeightFromEditText((textView as EditText).text.toString(), mEditWeightGoalView)
                    textView.clearFocus()
                }
                return@setOnEditorActionListener false
            }
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Keeps at most one digit after the first dot. For "72.35" the split gives "35",
                // so endIndex = 5 - 1 = 4 and the text becomes "72.3"; setText fires this watcher
                // again, and that pass stops because only one decimal is left.
                override fun afterTextChanged(p0: Editable?) {
                    var newText = p0.toString()
                    val array = newText.split(".")
                    if (array.size > 1) {
                        val decimalLength = array[1].length
                        if (decimalLength > 1) {
                            val endIndex = newText.length - (decimalLength - 1)
                            if (endIndex > 0) {
                                newText = newText.substring(0, endIndex)
                                it.setText(newText)
                            }
                        }
                    }
                }
            })
        }

        // 정해진 범위 체중 값 세팅
        rulerView = findViewById(R.id.rulerView)

        // seekbar layout
        flSeekBarLayout = findViewById(R.id.fl_seek_bar_layout)

        // 걸음 목표 설정
        tvGoalStepView = findViewById(R.id.tv_goal_step)
        mSbStepGoal = findViewById(R.id.sb_goal_step)
        mSbStepGoal.let {
            it.setOnSeekBarChangeListener(seekBarChangeListener)
            // Both bars stay disabled until enterEditMode turns them on, so the read view can't
            // change them.
            it.isEnabled = false
        }

        // 물 목표 설정
        tvGoalWaterView = findViewById(R.id.tv_goal_water)
        mSbWaterGoal = findViewById(R.id.sb_goal_water)
        mSbWaterGoal.let {
            it.setOnSeekBarChangeListener(seekBarChangeListener)
            it.isEnabled = false
        }

        // 목표 설정 버튼
        btnSetInfo = findViewById(R.id.btn_setting_goal)
        btnSetInfo.setOnClickListener { onSetButtonClick(it) }

        requestGoalInfo()
    }

    /**
     * The one button opens edit mode from the read view and saves when already in edit mode.
     */
    private fun onSetButtonClick(v: View) {
        if (isEditMode)
            saveGoal()
        else
            enterEditMode()
    }

    /**
     * true means no goal is set yet: the weight info and contents are hidden and the empty view is
     * shown.
     */
    private fun updateLayoutVisibility(isShow: Boolean) {
        layoutWeightInfo.visibility = if (isShow) View.GONE else View.VISIBLE
        layoutContents.visibility = if (isShow) View.GONE else View.VISIBLE
        layoutEmpty.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Parses the text, clamps it to [getMinWeight, getMaxWeight], stores it in selectedWeight and
     * goalWeight, then writes it back with one decimal and moves the ruler. With currentWeight 70
     * the range is [30, 110], so typing 120 stores 110 and shows the over-range alert. When the
     * value is out of range the method calls itself once with the clamped value, which is in
     * range, so it recurses only that once.
     */
    private fun getWeightFromEditText(edtText: String, editText: EditText?) {

        var newValue = 0.0

        try {
            var weight = edtText.toDouble()

            val messageId = if (weight < getMinWeight()) {
                weight = getMinWeight()
                R.string.goal_setting_input_under
            } else if (weight > getMaxWeight()) {
                weight = getMaxWeight()
                R.string.goal_setting_input_over
            } else {
                0
            }
            if (messageId != 0) {
                DeLog.d(GoalSettingActivity::class.java.name, ":: value:" + weight)
                mEditWeightGoalView.clearFocus()
                // 범위 안으로 보정한 값을 입력창에 다시 반영
                getWeightFromEditText(weight.toString(), mEditWeightGoalView)
                DialogUtil.showAlertDialog(this@GoalSettingActivity, getString(messageId))
            }
            selectedWeight = weight.toFloat()

            goalWeight = weight

            newValue = weight
        } catch (e: Exception) {
            // Empty or non-numeric text ends up here: the field shows the previous goalWeight
            // again and selectedWeight keeps its old value.
            newValue = goalWeight
        } finally {
            // The finally block also runs during the recursive call, so on the clamp path the text
            // and ruler are set twice; each setText goes through the TextWatcher.
            editText?.let {
                // "#.#" drops a trailing zero and keeps one decimal, so 70.0 shows as "70" and
                // 72.34 as "72.3".
                val weightText = DecimalFormat("#.#").format(newValue)
                it.setText(weightText)
                minGoalWeight = getMinWeight()
                maxGoalWeight = getMaxWeight()
                // 룰러에 표시할 값을 범위 안으로 보정
                val rulerWeight = when {
                    minGoalWeight > newValue -> Math.max(minGoalWeight, 15.0)
                    maxGoalWeight < newValue -> Math.min(maxGoalWeight, 95.0)
                    else -> newValue
                }
                rulerView.setWeightGoalValue(rulerWeight, false)
                // Moves the cursor to the end of the rewritten text.
                it.setSelection(weightText.length)
            }
        }

    }

    /**
     * 본 액티비티의 화면 구성.
     *
     * 액션바를 설정하고 화면의 뷰를 초기화한 뒤 목표 정보를 요청한다.
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_goal_setting)

        setupActionBar()
        initView()

    }

    /**
     * 뒤로 가기 시 수정 모드이면 수정 모드를 종료한다.
     *
     */
    override fun onHandleBackPressed() {
        // Back in edit mode returns to the read view without saving; refreshViews resets the seek
        // bars from goalSteps and goalWater, but a goalWeight already changed by typed input keeps
        // that value.
        if (isEditMode) {
            exitEditMode()
        } else {
            super.onHandleBackPressed()
        }
    }

    /*
   *  최대값  = 현재체중 + 40
   *  500 < 최대값
   */

    private fun getMaxWeight(): Double {
        // The maximum is floor(currentWeight + 40), capped at 500. For example, 72.6 gives 112 and
        // 470 gives 500.
        val maxValue = Math.floor(currentWeight + 40.0);
        if (maxValue > 500) {
            return Math.floor(500.0)
        } else {
            return Math.floor(maxValue)
        }
    }

    /**
     * 최소값  = 현재체중 - 40
     * 30 > 최소값
     */
    private fun getMinWeight(): Double {

        // The minimum is floor(currentWeight - 40), raised to at least 30. For example, 72.6 gives
        // 32 and 60 gives 30. Before the server answers, currentWeight is 0, so the range is [30,
        // 40].
        val minValue = Math.floor(currentWeight - 40.0)
        if (minValue < 30) {
            return Math.floor(30.0)
        } else {
            return minValue
        }
    }

    /**
     * 상단 액션바를 세팅한다.
     */
    private fun setupActionBar() {

        initActionBar(false, getString(R.string.goal_setting_title))

        // The left action-bar button goes through the same back handling, so in edit mode it
        // leaves edit mode instead of closing the screen.
        getCustomActionBar()?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
    }

    /**
     * 서버에 데이터 요청
     */
    private fun requestGoalInfo() {

        // The result is cast to GoalSettingInfoModel.RS; when it holds no goal info, nothing is
        // bound and the screen keeps its current values.
        getRequestManager().sendRequest(this, GoalSettingInfoModel(),
            object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    (result as GoalSettingInfoModel.RS).let {
                        it.getGoalInfo()?.let { goalInfo ->
                            bindGoalInfo(goalInfo)
                        }
                    }
                }
            })
    }

    /***
     * 수정된 목표를 서버에 저장한다.
     */
    private fun saveGoal() {
        // The same mapping as the listener: step progress 3 saves 8000 and water progress 10 saves
        // 1500.
        val step = 5000 + mSbStepGoal.progress * 1000
        val water = 500 + mSbWaterGoal.progress * 100

        getRequestManager().sendRequest(this, GoalSettingSaveModel(selectedWeight, step, water).apply {
            // The mission header is added only when the mission detail gives a nonzero sequence.
            val prgMssnMppnSeq = getMMissionDetailInfo()?.prgMssnMppnSeq ?: 0
            if (prgMssnMppnSeq != 0) {
                this.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
            }
        }, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // When refreshToken is set, this response is ignored and the save is sent again,
                // reading the seek bars afresh.
                if (refreshToken) {
                    saveGoal()
                    return
                }
                val rs = result as GoalSettingSaveModel.RS?
                if (rs != null) {
                    goalWeight = String.format(Locale.US, "%.1f", selectedWeight).toDouble()
                    goalSteps = rs.goalStepsCnt
                    goalWater = rs.goalWaterIntake
                    exitEditMode()
                    // exitEditMode first redraws from the local values, then the fresh server
                    // response redraws the screen again.
                    requestGoalInfo()
                }
                // Runs whether or not the response body was present.
                checkMission(null)
            }
        })
    }

    /**
     * 수정 모드로 진입한다.
     */
    private fun enterEditMode() {
        initActionBar(false, getString(R.string.goal_setting_eidt_title))
        updateLayoutVisibility(false)
        btnSetInfo.setText(R.string.common_do_save)

        isEditMode = true
        rlReadLayout.visibility = View.GONE
        rlEditLayout.visibility = View.VISIBLE
        mEditWeightGoalView.isEnabled = true

        mSbStepGoal.isEnabled = true
        mSbWaterGoal.isEnabled = true

        // The ruler's axis starts at the whole-number part of the current weight.
        rulerView.setStartAxisX(currentWeight.toInt())
        mEditWeightGoalView.setText(goalWeight.toString())
        rulerView.setWeightGoalValue(goalWeight, true)
        // Only a scroll by the user writes the value, with one decimal, into the EditText; a
        // scroll from code updates selectedWeight alone.
        rulerView.setScrollValueCallback { value: Float, byUser: Boolean ->
            if (byUser) {
                try {
                    mEditWeightGoalView.setText(String.format(Locale.getDefault(), "%.1f", value))
                    mEditWeightGoalView.clearFocus()
                } catch (e: Exception) {
                }
            }
            selectedWeight = value
        }
        // Asks for a new layout of the seek bar area after the edit layout has been made visible.
        flSeekBarLayout.requestLayout()
    }

    /**
     * 목표 정보를 화면에 바인딩한다.
     *
     * @param info 서버에서 수신받은 목표 정보
     */
    private fun bindGoalInfo(info: GoalSettingInfoModel.RS.GoalInfo) {
        findViewById<TextView>(R.id.tv_current_weight).text = String.format(Locale.getDefault(), "%.1f", info.currentWeight)

        // A goal counts as set only when goalSettingYn is exactly "Y"; any other value, null
        // included, means a goal still has to be set.
        goalSettingNeeded = (if ("Y" == info.goalSettingYn) false else true)
        goalMinWeight = info.goalMinWeight.toInt()
        goalMaxWeight = info.goalMaxWeight.toInt()
        currentWeight = info.currentWeight
        // A goal weight of zero or less falls back to the current weight.
        goalWeight = if (info.goalWeight > 0) info.goalWeight else currentWeight
        goalSteps = info.goalStepsCnt
        goalWater = info.goalWaterIntake

        tvCurrentWeightView.text = String.format(Locale.getDefault(), "%.1f", info.currentWeight)

        refreshViews()
    }

    /**
     * 화면을 다시 그린다.
     */
    private fun refreshViews() {
        findViewById<TextView>(R.id.tv_goal_weight_min).text = String.format(Locale.getDefault(), "%d", goalMinWeight)
        findViewById<TextView>(R.id.tv_goal_weight_max).text = String.format(Locale.getDefault(), "%d", goalMaxWeight)

        // myRatio is where the current weight sits between the min and max bounds, and goalAngle
        // maps the goal weight onto 180 degrees. With min 50, max 90, current 70 and goal 60, the
        // ratio is 0.5 and the angle is 180 / 40 * 10 = 45.
        val myRatio = (currentWeight - goalMinWeight) / (goalMaxWeight - goalMinWeight)
        val goalAngle = (180.0f / (goalMaxWeight - goalMinWeight)) * (goalWeight - goalMinWeight).toFloat()

        val goalWeightText = DecimalFormat("#.#").format(goalWeight)
        // The format-then-parse round trip rounds goalWeight to one decimal, so the stored value
        // matches the gauge text.
        goalWeight = DecimalFormat("#.#").parse(goalWeightText).toDouble()

        mCircleView.setProgress(myRatio)

        tvCurrentWeightInfo.text = String.format(Locale.getDefault(), "%.1f", currentWeight)
        tvGoalWeightInfo.text = String.format(Locale.getDefault(), "%.1f", goalWeight)

        tvGoalStepView.text = DecimalFormat("#,###").format(goalSteps)
        // Integer division truncates, so 8500 steps gives progress 3. If the progress changes, the
        // listener rewrites the label from the progress, so 8,500 can then show as 8,000.
        mSbStepGoal.progress = (goalSteps - 5000) / 1000

        tvGoalWaterView.text = DecimalFormat("#,###").format(goalWater)
        mSbWaterGoal.progress = (goalWater - 500) / 100

        // With no goal set, the empty view and the first-setup button text are shown; otherwise
        // the gauge gets the goal text and angle.
        if (goalSettingNeeded) {
            updateLayoutVisibility(true)
            btnSetInfo.setText(R.string.set_goal_guide_complete)
        } else {
            updateLayoutVisibility(false)
            mCircleView.setInfo(goalWeightText, goalAngle)
            btnSetInfo.setText(R.string.set_re_goal_guide_complete)
        }
    }

    /**
     * 수정 모드에서 탈출한다.
     */
    private fun exitEditMode() {
        // Restores the read title and disables every input; refreshViews then redraws from the
        // stored goal values.
        initActionBar(false, getString(R.string.goal_setting_title))
        isEditMode = false
        rlReadLayout.visibility = View.VISIBLE
        rlEditLayout.visibility = View.GONE
        mEditWeightGoalView.isEnabled = false

        mSbStepGoal.isEnabled = false
        mSbWaterGoal.isEnabled = false
        refreshViews()
    }

}
