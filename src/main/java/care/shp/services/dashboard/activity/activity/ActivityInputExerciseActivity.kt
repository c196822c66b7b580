package care.shp.services.dashboard.activity.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.dialog.CommonActivityTimeDialog
import care.shp.dialog.CommonCalendarDialog
import care.shp.dialog.CommonTimePickerDialog
import care.shp.interfaces.ITimePickerListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.ActivityRecordInputModel
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * 운동 기록 입력 액티비티
 */
class ActivityInputExerciseActivity : BaseActivity() {
    /**
     * Day being recorded, as yyyyMMdd. It comes from the launching intent or falls back to today,
     * changes through the calendar dialog, and goes back to the caller on success.
     */
    private lateinit var strSelectDate:String
    /**
     * Parsed form of strSelectDate. Both are updated together whenever the day changes.
     */
    private lateinit var selectDate:Date
    /**
     * Start moment sent to the server, as yyyyMMddHHmmss with seconds zeroed. It is rebuilt from
     * selectDate plus startTimeHour and startTimeMinute whenever the day or the start time
     * changes.
     */
    private lateinit var startDateTime:String

    private lateinit var tvDate: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvActivityTime: TextView
    private lateinit var tvConsumeCalorie: TextView
    private lateinit var tvExerciseName:TextView
    private lateinit var tvMETs:TextView
    private lateinit var rgMETs:RadioGroup

    /**
     * Filled from the current clock hour and minute in initDate, so the default start is now on
     * the chosen day.
     */
    private var startTimeHour = 0
    private var startTimeMinute = 0

    /**
     * The duration dialog edits activityHour and activityMinute, and activityTime must stay equal
     * to hour * 60 + minute. The defaults of 0 h 30 min match activityTime's 30.
     */
    private var activityHour = 0
    private var activityMinute = 30
    private var activityTime  = 30 // 운동시간(분)
    /**
     * exrcsMetVal, exrcsIntnstyCd and exerciseId are always set together from one entry of the
     * exercise's details in setSelectedExercise.
     */
    private var exrcsMetVal = 0.0 // 활동계수
    private lateinit var exrcsIntnstyCd:String // 운동수준
    private lateinit var exerciseId:String // 운동코드 ID
    private lateinit var exerciseItem:ActivityExerciseSearchModel.RS.ExerciseItem // 선택한 운동정보

    /**
     * Request code passed when opening the selection screen and matched again in
     * onActivityResultCallback.
     */
    object ActivityRequestCode {
        const val EXERCISE_SELECT = 100 // 운동 선택
    }

    /**
     * Only results for EXERCISE_SELECT that carry an "exercise" extra are applied. Any other
     * result keeps the current choice, and a new choice resets intensity to medium.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == ActivityRequestCode.EXERCISE_SELECT) {
            val exerciseItem = data?.getSerializableExtra("exercise") as ActivityExerciseSearchModel.RS.ExerciseItem?
            if(exerciseItem != null) {
                setSelectedExercise(exerciseItem)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_record)
        initActionBar(false, getString(R.string.activity_input_type_exercise_record))
        // Without the extra, the record defaults to today's date.
        this.strSelectDate = intent.getStringExtra("activity_input_date") ?:
        DateUtil.format(Calendar.getInstance().time, "yyyyMMdd")

        // The order matters. initDate must fill selectDate and the start time before setView shows
        // them. initView must bind the views before anything writes to them. setView registers the
        // radio listener before the default exercise is applied.
        initDate()
        initView()
        setView()
        setDefaultExercise()
    }

    private fun initDate() {
        this.selectDate = DateUtil.parse(this.strSelectDate, "yyyyMMdd")
        val cal = Calendar.getInstance()
        startTimeHour = cal.get(Calendar.HOUR_OF_DAY)
        startTimeMinute = cal.get(Calendar.MINUTE)

        cal.time = selectDate
        cal.set(Calendar.HOUR_OF_DAY, startTimeHour)
        cal.set(Calendar.MINUTE, startTimeMinute)
        cal.set(Calendar.SECOND, 0)

        startDateTime =  DateUtil.format(cal.time, "yyyyMMddHHmmss")
    }

    private fun initView() {
        tvDate = findViewById(R.id.text_date)
        tvStartTime = findViewById(R.id.tv_start_time)
        tvActivityTime = findViewById(R.id.tv_activity_time)
        tvConsumeCalorie = findViewById(R.id.tv_consume_calorie)

        tvExerciseName = findViewById(R.id.tv_exercise_name)
        tvMETs = findViewById(R.id.tv_mets)

        rgMETs = findViewById(R.id.rg_mets)
        val rb_medium = findViewById<RadioButton>(R.id.rb_medium)
        // Medium is checked before setView registers the change listener, so this does not call
        // setSelectedExercise.
        rb_medium.isChecked = true
        
        setOnClickListener(intArrayOf(R.id.ll_date, R.id.ll_exercise, R.id.ll_start_time, R.id.ll_exercise_time), layoutClickListener)

        val btnInputExercise = findViewById<Button>(R.id.btn_input)
        btnInputExercise.setOnClickListener {
            // The submit button does nothing until an exercise item has been assigned.
            if(this::exerciseItem.isInitialized) {
                inputActivityRecord()
            }
        }
    }

    private val layoutClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.ll_date -> {
                showCalendarDialog()
            }
            R.id.ll_exercise -> {
                val intent = Intent(this, ActivitySelectExerciseActivity::class.java)
                intent.putExtra("type", ActivitySelectExerciseActivity.ExerciseEvent.EXERCISE_SELECT)
                launchActivityForResult(intent, ActivityRequestCode.EXERCISE_SELECT)
            }
            R.id.ll_start_time -> {
                showStartTimeDlg()
            }
            R.id.ll_exercise_time -> {
                showActivityTimeDlg()
            }
        }
    }

    private val inputActivityRecordListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {

            // When refreshToken is true, the request is rebuilt from the current fields and sent
            // again with this same listener. The result of that call is not read.
            if(refreshToken) {
                val reqInput = ActivityRecordInputModel(exerciseId, exerciseItem.exerciseName, activityTime,
                    exrcsIntnstyCd, calConsumeCalorie(exrcsMetVal), startDateTime)
                requestManager.sendRequest(mContext, reqInput, this)
            } else {
                val rs = result as ActivityRecordInputModel.RS
                // The screen returns RESULT_OK and closes only when the daily data has a non-empty
                // exerciseTimeList. Otherwise it stays open and shows no message.
                if(rs.dailyExerciseData != null && rs.dailyExerciseData?.exerciseTimeList != null) {
                    val collection = rs.dailyExerciseData?.exerciseTimeList
                    if (collection != null && !collection.isEmpty()) {
                        val intent = Intent()
                        intent.putExtra("ACTIVITY_DAILY_DATA", rs.dailyExerciseData)
                        intent.putExtra("activity_input_date", strSelectDate)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    // 운동기록 입력
    private fun inputActivityRecord() {
        // Durations under two minutes are rejected before any request. For example, 0 h 1 min
        // gives activityTime 1 and only shows the toast.
        if(activityTime < 2) {
            ToastUtil.toast(this, "운동시간은 최소 2분이상 되어야 합니다.")
            return
        }
        val reqInput = ActivityRecordInputModel(exerciseId, exerciseItem.exerciseName, activityTime,
            exrcsIntnstyCd, calConsumeCalorie(exrcsMetVal), startDateTime)
        requestManager.sendRequest(mContext, reqInput, inputActivityRecordListener)
    }

    private fun setActivityTime() {
        val hour = getString(R.string.common_unit_hour) + " "
        val min = getString(R.string.common_unit_minute)
        // With 1 h 15 min the text is "1", the hour unit and a space, "15", then the minute unit.
        // Under an hour, the total minutes are shown instead.
        if(activityHour > 0) {
            tvActivityTime.text = activityHour.toString() + hour + activityMinute + min
        } else {
            tvActivityTime.text = activityTime.toString() + min
        }
    }

    private fun setDefaultExercise() {
        // 1) 기본 운동종목 로드
        val defaultExercise = ExerciseUtil.getDefaultQuickExercise()
        // 2) 기본 운동종목 세팅
        setSelectedExercise(defaultExercise)
    }

    /**
     * The radio id picks the intensity: low is index 0, medium is 1, high is 2, and any other id
     * keeps 1. exrcsDetails needs an entry at that index. If the details are null, the item is
     * stored but the MET, id, code and labels are left as they were.
     */
    private fun setSelectedExercise(exerciseItem:ActivityExerciseSearchModel.RS.ExerciseItem, selectedMET:Int = R.id.rb_medium) {
        this.exerciseItem = exerciseItem
        val exrcsDetails = this.exerciseItem.exrcsDetails ?: return
        // 1) 해당 운동의 MET 계수
        var index = 1
        when(selectedMET) {
            R.id.rb_low -> { index = 0 }
            R.id.rb_medium -> { index = 1 }
            R.id.rb_high -> { index = 2 }
        }
        exrcsMetVal = exrcsDetails[index].exrcsMetVal
        exerciseId = exrcsDetails[index].exerciseId
        exrcsIntnstyCd = exrcsDetails[index].exrcsIntnstyCd

        // Keeps the radio group in step when the intensity comes from a caller rather than from a
        // tap.
        rgMETs.check(selectedMET)

        tvMETs.text = MathUtil.toNumFormatObject(exrcsMetVal, "#.#", "0")

        tvConsumeCalorie.text = calConsumeCalorie(exrcsMetVal).toString()

        // 이름 2줄
        var name = this.exerciseItem.exerciseName
        // Line breaks in the exercise name are turned into spaces, so the name shows on one line.
        name = name.replace("\n", " ")
        tvExerciseName.text = name
    }

    // MET (운동종목에 대한 운동량을 나타내는 계수 값임)
    // 칼로리소모 = 활동시간(분) x METs x 3.5 x 몸무게(kg) / 200.0
    private fun calConsumeCalorie(exerciseMet:Double): Int {
        // Weight falls back to 65 kg when there is no profile or no weight. Only duration, MET and
        // weight feed the result; the start time and date do not.
        val profileModel = CommonUtil.getProfile(mContext)
        val weight = profileModel?.profile?.weight ?: 65.0
        val totalActivityTime = activityTime
        // Example: 30 min, MET 5.0 and 65 kg gives 30 × 5.0 × 3.5 × 65 / 200 = 170.625, which
        // rounds to 171.
        return (totalActivityTime.toFloat() * exerciseMet * 3.5f * weight / 200.0f).roundToInt()
    }

    private fun setView() {
        tvDate.text = DateUtil.format(selectDate, "yyyy년 MM월 dd일")
        tvStartTime.text = String.format("%02d:%02d", startTimeHour, startTimeMinute)

        setActivityTime()

        // Each intensity tap reapplies the same exercise with the new MET entry, which refreshes
        // the MET label and the calories.
        rgMETs.setOnCheckedChangeListener { _, selectedMETsId ->
            setSelectedExercise(exerciseItem, selectedMETsId)
        }
    }

    // 일자 선택 달력다이얼로그
    private fun showCalendarDialog() {
        val dialog = CommonCalendarDialog(mContext, object : CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                // Changing the day keeps the chosen clock time and only rebuilds startDateTime.
                // The calories do not change, because they do not depend on the date.
                strSelectDate = date
                selectDate = DateUtil.parse(strSelectDate, "yyyyMMdd")
                // 시작일시
                calculateStartDateTime()

                tvDate.text = DateUtil.format(selectDate, "yyyy년 MM월 dd일")
            }
        })
        dialog.isCallApi(false)

        dialog.setSelectedDate(selectDate)
        // The dialog is shown only while this screen is in the foreground. Otherwise the tap has
        // no effect.
        if (AppUtil.isForegroundActivity(this)) {
            dialog.show()
        }
    }

    private fun calculateStartDateTime() {
        val cal = Calendar.getInstance()
        cal.time = selectDate
        cal.set(Calendar.HOUR_OF_DAY, startTimeHour)
        cal.set(Calendar.MINUTE, startTimeMinute)
        cal.set(Calendar.SECOND, 0)

        startDateTime = DateUtil.format(cal.time, "yyyyMMddHHmmss")
    }

    private fun showStartTimeDlg() {
        var title: String = getString(R.string.activity_input_exercise_start_time)
        val timePickerListener = object : ITimePickerListener {
            override fun getDate(time: Long) {
                // The picker returns milliseconds since midnight. For example, 34,200,000 gives
                // hour 34,200,000 / 3,600,000 = 9 and minute (34,200,000 mod 3,600,000) / 60,000 =
                // 30. An hour of 24 is wrapped to 0.
                startTimeHour = time.toInt() / (60 * 60 * 1000)
                if (startTimeHour == 24) startTimeHour = 0
                startTimeMinute = ((time % (60 * 60 * 1000)) / (60 * 1000)).toInt()

                tvStartTime.text = String.format(AppUtil.getLocale(), "%02d:%02d", if(startTimeHour == 24) 0 else startTimeHour, startTimeMinute)

                tvConsumeCalorie.text = calConsumeCalorie(exrcsMetVal).toString()

                // 시작일시
                calculateStartDateTime()
            }
        }
        // The picker opens at the current start time, so reopening it shows the last choice.
        CommonTimePickerDialog(mContext, startTimeHour, startTimeMinute, title, timePickerListener).show()
    }

    private fun showActivityTimeDlg() {
        // The dialog opens at the current duration. Only onRightClick applies a change;
        // onLeftClick leaves every field as it is.
        val dlgActivityTime = CommonActivityTimeDialog(mContext, activityHour, activityMinute, object : CommonActivityTimeDialog.ITimeDialogListener {
            override fun onRightClick(hour: Int, minute: Int) {
                activityHour = hour
                activityMinute = minute

                // Example: 1 h 15 min gives activityTime 75. This value feeds both the calorie
                // formula and the two-minute check.
                activityTime = activityHour * 60 + activityMinute
                setActivityTime()

                tvConsumeCalorie.text = calConsumeCalorie(exrcsMetVal).toString()
            }

            override fun onLeftClick() {

            }
        })
        if (AppUtil.isForegroundActivity(this)) {
            dlgActivityTime.show()
        }
    }
}
