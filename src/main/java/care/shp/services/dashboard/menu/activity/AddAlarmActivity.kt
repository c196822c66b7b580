/*
 * Screen for creating a repeating alarm from an AM/PM picker, hour and minute wheels, seven day
 * buttons and a choice of three alarm types. Each click goes through onClick, which updates the
 * selection state and then recomputes whether the complete button is enabled; a text watcher on
 * the medicine name also gates that button through bCompleteButtonEnabled. On complete,
 * submitAlarm builds the time and registers it with the alarm manager for the chosen type. Without
 * a positive mission sequence the screen finishes at once; otherwise it sends an AddAlarmInfoModel
 * and finishes only after that request succeeds. onCreate must load mUnit before initView and run
 * fillDays after it, because initPicker and getSelectedDays depend on them.
 */
package care.shp.services.dashboard.menu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.WheelNumberPicker
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.mission.MissionManager
import care.shp.services.mission.model.AddAlarmInfoModel
import java.util.Calendar
import java.util.Date

/**
 * The activity is the click and touch listener for its own views, so onClick and onTouch dispatch
 * on the view id.
 */
class AddAlarmActivity : BaseActivity(), CustomActionBar.OnMenuClickListener, View.OnClickListener, View.OnTouchListener {
    private lateinit var mUnitPicker: NumberPicker
    private lateinit var mHoursPicker: WheelNumberPicker
    private lateinit var mMinutesPicker: WheelNumberPicker
    private lateinit var mMondayButton: Button
    private lateinit var mTuesdayButton: Button
    private lateinit var mWednesdayButton: Button
    private lateinit var mThursdayButton: Button
    private lateinit var mFridayButton: Button
    private lateinit var mSaturdayButton: Button
    private lateinit var mSundayButton: Button
    private lateinit var mCompleteButton: Button
    private lateinit var mExerciseButton: LinearLayout
    private lateinit var mMealButton: LinearLayout
    private lateinit var mMedicineButton: LinearLayout
    private lateinit var mMedicineNameLayout: LinearLayout
    private lateinit var mMedicineNameView: EditText
    private lateinit var mUnit: Array<String>
    /**
     * Holds the hour wheel's position, used directly as the hour; submitAlarm turns 12 into
     * Calendar.HOUR 0.
     */
    private var mHour = 8
    private var mMinute = 0
    /**
     * Holds 0 or 1 and is passed to Calendar.AM_PM, where 0 is AM and 1 is PM.
     */
    private var mAmPm = 0
    /**
     * Each day flag is set from the return value of toggleButton, so it tracks the button's
     * selected state.
     */
    private var isMondaySelected = false
    private var isTuesdaySelected = false
    private var isWednesdaySelected = false
    private var isThursdaySelected = false
    private var isFridaySelected = false
    private var isSaturdaySelected = false
    private var isSundaySelected = false
    private var mSelectedAlarmType: String? = null
    /**
     * Weekday bitmask built by getSelectedDays. Bits 1 to 7 are all rewritten on every call, so
     * values left from an earlier call don't carry over.
     */
    private var mSelectedDays = 0
    /**
     * True when at least one day and a type are chosen, whether or not a medicine name is filled
     * in; the text watcher reads it.
     */
    private var bCompleteButtonEnabled = false
    /**
     * Keys 0 to 6 map Monday to Sunday; filled by fillDays.
     */
    private val mDayButtons: SparseArray<Button> = SparseArray()

    private fun initView() {
        // Touching the background or the picker area hides the soft keyboard; onTouch returns
        // false, so the touch still reaches the views.
        findViewById<View>(R.id.rl_view).setOnTouchListener(this)
        findViewById<FrameLayout>(R.id.fl_picker).setOnTouchListener(
            this
        )
        mUnitPicker = findViewById(R.id.np_unit)
        mHoursPicker = findViewById(R.id.wnp_hour)
        mMinutesPicker = findViewById(R.id.wnp_minutes)
        mMondayButton = findViewById(R.id.btn_monday)
        mTuesdayButton = findViewById(R.id.btn_tuesday)
        mWednesdayButton = findViewById(R.id.btn_wednesday)
        mThursdayButton = findViewById(R.id.btn_thursday)
        mFridayButton = findViewById(R.id.btn_friday)
        mSaturdayButton = findViewById(R.id.btn_saturday)
        mSundayButton = findViewById(R.id.btn_sunday)
        mCompleteButton = findViewById(R.id.btn_complete)
        mExerciseButton = findViewById(R.id.btn_exercise)
        mMealButton = findViewById(R.id.btn_meal)
        mMedicineButton = findViewById(R.id.btn_medicine)
        mMedicineNameLayout = findViewById(R.id.ll_medicine_name)
        mMedicineNameView = findViewById(R.id.et_medicine_name)
        val deleteMedicineView = findViewById<ImageView>(R.id.iv_delete_medicine_name)
        deleteMedicineView.setOnClickListener(this)
        // initPicker reads mUnit, which onCreate loads before calling initView.
        initPicker()

        // 이벤트 리스너 달기
        mMondayButton.setOnClickListener(this)
        mTuesdayButton.setOnClickListener(this)
        mWednesdayButton.setOnClickListener(this)
        mThursdayButton.setOnClickListener(this)
        mFridayButton.setOnClickListener(this)
        mSaturdayButton.setOnClickListener(this)
        mSundayButton.setOnClickListener(this)
        mExerciseButton.setOnClickListener(this)
        mMealButton.setOnClickListener(this)
        mMedicineButton.setOnClickListener(this)
        mCompleteButton.setOnClickListener(this)
        setView()
    }

    fun initPicker() {
        mUnitPicker.minValue = 0
        // Index range 0 to size-1 makes each string in mUnit one picker value.
        mUnitPicker.maxValue = mUnit.size - 1
        mUnitPicker.displayedValues = mUnit
        setDividerDrawable(mUnitPicker)
        mUnitPicker.wrapSelectorWheel = false
        // Only the new value is used to set mAmPm.
        mUnitPicker.setOnValueChangedListener { _: NumberPicker?, oldVal: Int, newVal: Int -> onAmPmPicked(this, oldVal, newVal)}
        mHoursPicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The wheel position is stored as the hour, so positions must match hour values.
                mHour = position
            }
        })
        mMinutesPicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                mMinute = position
            }
        })
    }

    /**
     * Maps newVal 1 to 1 and every other value to 0; for example, newVal 2 gives AM.
     */
    private fun onAmPmPicked(activity: AddAlarmActivity, oldVal: Int, newVal: Int) {
        activity.mAmPm = if (newVal != 0) {
            if (newVal == 1) 1 else 0
        } else {
            0
        }
    }

    private fun setView() {
        mHoursPicker.setDefaultNumber(mHour)
        mMinutesPicker.setDefaultNumber(mMinute)
        mMedicineNameView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The button is enabled only when the day-and-type condition holds and the text is
                // non-empty. After a click, updateCompleteButton runs later in onClick and
                // overrides this result.
                mCompleteButton.isEnabled = bCompleteButtonEnabled && s.isNotEmpty()
            }
        })
    }

    /**
     * Sets or clears one bit; for example, bit 2 set on 0 gives 4, and clearing it returns to 0.
     */
    fun setDayBit(bit: Int, flag: Boolean) {
        if (flag) {
            mSelectedDays = mSelectedDays or (1 shl bit)
        } else {
            mSelectedDays = mSelectedDays and (1 shl bit).inv()
        }
    }

    /**
     * Must run after initView has looked up the buttons, because getSelectedDays reads them
     * through this map.
     */
    fun fillDays() {
        mDayButtons.put(0, mMondayButton)
        mDayButtons.put(1, mTuesdayButton)
        mDayButtons.put(2, mWednesdayButton)
        mDayButtons.put(3, mThursdayButton)
        mDayButtons.put(4, mFridayButton)
        mDayButtons.put(5, mSaturdayButton)
        mDayButtons.put(6, mSundayButton)
    }

    // Replaces the picker's private divider drawable through reflection
    fun setDividerDrawable(picker: NumberPicker) {
        // Scans NumberPicker's declared fields for the divider by name and stops at the first
        // match. Any exception is swallowed, so the picker keeps its default divider.
        val pickerFields =
            NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    val draw =
                        ContextCompat.getDrawable(mContext!!, R.drawable.background_number_picker_divider)
                    pf[picker] = draw
                } catch (e: Exception) {
                }
                break
            }
        }
    }

    /**
     * Works like a radio group that can be cleared: tapping the selected type clears the type, and
     * tapping another selects it and deselects the others. Only medicine shows the name field.
     */
    fun onTypeSelected(selectedButtonId: Int) {
        when (selectedButtonId) {
            R.id.btn_exercise -> {
                if (mExerciseButton.isSelected) {
                    mExerciseButton.isSelected = false
                    mSelectedAlarmType = null
                } else {
                    mExerciseButton.isSelected = true
                    mMealButton.isSelected = false
                    mMedicineButton.isSelected = false
                    mSelectedAlarmType = ALARM_TYPE_EXERCISE
                }
                mMedicineNameLayout.visibility = View.GONE
            }
            R.id.btn_meal -> {
                mMealButton.isSelected = mMealButton.isSelected
                if (mMealButton.isSelected) {
                    mMealButton.isSelected = false
                    mSelectedAlarmType = null
                } else {
                    mMealButton.isSelected = true
                    mExerciseButton.isSelected = false
                    mMedicineButton.isSelected = false
                    mSelectedAlarmType = ALARM_TYPE_MEAL
                }
                mMedicineNameLayout.visibility = View.GONE
            }
            R.id.btn_medicine -> if (mMedicineButton.isSelected) {
                mMedicineButton.isSelected = false
                mMedicineNameLayout.visibility = View.GONE
                mSelectedAlarmType = null
                return
            } else {
                mMedicineButton.isSelected = true
                mExerciseButton.isSelected = false
                mMealButton.isSelected = false
                mMedicineNameLayout.visibility = View.VISIBLE
                mSelectedAlarmType = ALARM_TYPE_MEDICINE
            }
        }
    }

    fun updateCompleteButton() {
        // Enabling needs at least one day and a type; medicine also needs a non-empty name.
        if ((isMondaySelected || isTuesdaySelected || isWednesdaySelected || isThursdaySelected
                            || isFridaySelected || isSaturdaySelected || isSundaySelected)
                && mSelectedAlarmType != null) {
            // Stays true for medicine with an empty name, so the text watcher can enable the
            // button once a name is typed.
            bCompleteButtonEnabled = true
            if (mSelectedAlarmType == ALARM_TYPE_MEDICINE) {
                mCompleteButton.isEnabled = StringUtil.isNotEmpty(
                    mMedicineNameView.text.toString()
                )
            } else {
                mCompleteButton.isEnabled = true
            }
        } else {
            bCompleteButtonEnabled = false
            mCompleteButton.isEnabled = false
        }
    }

    fun setActionBar() {
        // Close is shown on the right, the left menu is hidden, and menu clicks go to onMenuClick.
        initActionBar(false, mContext!!.getString(R.string.setting_alarm))
        if (customActionBar != null) {
            customActionBar!!.setVisibleMenuLeft(View.GONE)
        }
        if (customActionBar != null) {
            customActionBar!!.setRightCloseMenuVisible(View.VISIBLE)
        }
        if (customActionBar != null) {
            customActionBar!!.setOnMenuClickListener(this)
        }
    }

    /**
     * Flips the selected state and returns the new value for the caller's day flag.
     */
    fun toggleButton(button: Button): Boolean {
        button.isSelected = !button.isSelected
        return button.isSelected
    }

    fun toFlag(value: Boolean): String {
        return if (value) {
            "1"
        } else "0"
    }

    fun getDaysFlag(): Array<String> {
        // Order is Monday to Sunday; for example, Monday and Friday alone give
        // ["1","0","0","0","1","0","0"].
        val daysFlag =
            arrayOf(
                toFlag(isMondaySelected), toFlag(isTuesdaySelected), toFlag(isWednesdaySelected), toFlag(
                    isThursdaySelected), toFlag(isFridaySelected), toFlag(isSaturdaySelected), toFlag(
                    isSundaySelected)
        )
        return daysFlag
    }

    private fun finishWithResult() {
        val intent = Intent()
        // When checkMission accepts the selected type, the result is sent only after the
        // mission-complete API calls back.
        if (checkMission(arrayOf(mSelectedAlarmType), false)) {
            val prgMssnMppnSeq = mMissionDetailInfo!!.prgMssnMppnSeq
            MissionManager.requestMissionCompleteAPI(prgMssnMppnSeq, {
                // Only this path adds is_mission_complete to the result intent.
                intent.putExtra("is_mission_complete", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
        } else {
            // Otherwise the result is RESULT_OK with no extras.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun submitAlarm() {
        val time =
            Calendar.getInstance()
        // AM_PM is set before HOUR, so HOUR 0 to 11 falls in that half-day; for example, PM with
        // mHour 12 gives noon, and AM with 12 gives midnight. The date and seconds come from the
        // current instant.
        time.set(Calendar.AM_PM, mAmPm)
        if (mHour == 12) {
            time[Calendar.HOUR] = 0
        } else {
            time[Calendar.HOUR] = mHour
        }
        time[Calendar.MINUTE] = mMinute
        val alarmTime = time.time
        val medicineName = mMedicineNameView.text.toString()
        // A null type registers nothing; the disabled complete button normally prevents that case.
        when (mSelectedAlarmType) {
            ALARM_TYPE_EXERCISE -> registerExerciseAlarm(alarmTime)
            ALARM_TYPE_MEAL -> registerMealAlarm(alarmTime)
            ALARM_TYPE_MEDICINE -> registerMedicineAlarm(alarmTime, medicineName)
        }

        // 미션 체크
        val prgMssnMppnSeq = if (mMissionDetailInfo != null) mMissionDetailInfo!!.prgMssnMppnSeq else 0
        // With a positive sequence, the register methods skipped finishing, so the activity
        // finishes in onSuccess through finishWithResult.
        if (prgMssnMppnSeq > 0) {
            val addAlarmInfoModel =
                AddAlarmInfoModel(
                    mSelectedAlarmType,
                    DateUtil.format(
                        alarmTime,
                        "HHmm"
                    ),
                    getDaysFlag(),
                    medicineName
                )
            addAlarmInfoModel.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
            requestManager.sendRequest(this, addAlarmInfoModel, object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(
                    request: IBaseRequest<RQ, RS>?,
                    result: Any?,
                    isRefreshedToken: Boolean
                ) {
                    finishWithResult()
                }
            })
        }
    }

    //////////////////////////////////////////////////////////////
    /// 액티비티 이벤트
    //////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_add_alarm)
        // Must come before initView, which builds the picker from this array.
        mUnit = resources.getStringArray(R.array.alarm_time_unit)
        setActionBar()
        initView()
        // Runs after initView so the day buttons are already looked up.
        fillDays()
    }

    override fun onHandleBackPressed() {
        finish()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        AppUtil.hideSoftKeyBoard(mContext, v)
        // Returning false leaves the touch unconsumed.
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_monday -> isMondaySelected = toggleButton(mMondayButton)
            R.id.btn_tuesday -> isTuesdaySelected =
                toggleButton(mTuesdayButton)
            R.id.btn_wednesday -> isWednesdaySelected =
                toggleButton(mWednesdayButton)
            R.id.btn_thursday -> isThursdaySelected =
                toggleButton(mThursdayButton)
            R.id.btn_friday -> isFridaySelected =
                toggleButton(mFridayButton)
            R.id.btn_saturday -> isSaturdaySelected =
                toggleButton(mSaturdayButton)
            R.id.btn_sunday -> isSundaySelected =
                toggleButton(mSundayButton)
            R.id.btn_exercise, R.id.btn_meal, R.id.btn_medicine -> onTypeSelected(v.id)
            R.id.btn_complete -> submitAlarm()
            R.id.iv_delete_medicine_name -> mMedicineNameView.setText("")
        }
        // Runs after every click, including day, type, delete and complete clicks, so the button
        // state follows the latest selection.
        updateCompleteButton()
    }

    override fun onMenuClick(view: View) {
        when (view.id) {
            R.id.ll_right_close -> onHandleBackPressed()
        }
    }

    // Bit positions follow Calendar.DAY_OF_WEEK (Sunday = 1, Monday = 2, ...)
    fun getSelectedDays(): Int {
        // The Monday button at index 0 maps to bit 2; for example, Monday and Sunday selected give
        // 4 + 2 = 6.
        setDayBit(2, mDayButtons.get(0).isSelected)
        setDayBit(3, mDayButtons.get(1).isSelected)
        setDayBit(4, mDayButtons.get(2).isSelected)
        setDayBit(5, mDayButtons.get(3).isSelected)
        setDayBit(6, mDayButtons.get(4).isSelected)
        setDayBit(7, mDayButtons.get(5).isSelected)
        setDayBit(1, mDayButtons.get(6).isSelected)
        return mSelectedDays
    }

    fun registerExerciseAlarm(alarmTime: Date) {
        val exerciseAlarmManager = ExerciseAlarmManager.getInstance()
        // The day bitmask is passed as a decimal string, for example "6"; the name argument is
        // null for exercise.
        val exerciseAlarmData = exerciseAlarmManager.registerAlarmData(
            mContext,
            0,
            DateUtil.format(alarmTime, "HH:mm"),
            getSelectedDays().toString(),
            null,
            true
        )
        // Schedules the stored alarm data at the time from DateUtil.convertTimeToCalendar.
        exerciseAlarmManager.registerAlarmToAlarmManager(
            mContext,
            exerciseAlarmData,
            DateUtil.convertTimeToCalendar(alarmTime).time
        )
        // Finishes here only when there is no positive mission sequence; otherwise the request
        // callback in submitAlarm finishes.
        if (mMissionDetailInfo == null || mMissionDetailInfo!!.prgMssnMppnSeq <= 0) finishWithResult()
    }

    fun registerMealAlarm(alarmTime: Date) {
        val mealAlarmManager = MealAlarmManager.getInstance()
        // Same registration as exercise, with the meal manager.
        val mealAlarmData = mealAlarmManager.registerAlarmData(
            mContext,
            0,
            DateUtil.format(alarmTime, "HH:mm"),
            getSelectedDays().toString(),
            null,
            true
        )
        mealAlarmManager.registerAlarmToAlarmManager(
            mContext,
            mealAlarmData,
            DateUtil.convertTimeToCalendar(alarmTime).time
        )
        if (mMissionDetailInfo == null || mMissionDetailInfo!!.prgMssnMppnSeq <= 0) finishWithResult()
    }

    fun registerMedicineAlarm(alarmTime: Date, medicineName: String) {
        val medicineAlarmManager = MedicineAlarmManager.getInstance()
        // The only type that passes a name, taken from the medicine field.
        val medicineAlarmData = medicineAlarmManager.registerAlarmData(
            mContext,
            0,
            DateUtil.format(alarmTime, "HH:mm"),
            getSelectedDays().toString(),
            medicineName,
            true
        )
        medicineAlarmManager.registerAlarmToAlarmManager(
            mContext,
            medicineAlarmData,
            DateUtil.convertTimeToCalendar(alarmTime).time
        )
        // Same finish rule as the other register methods.
        if (mMissionDetailInfo == null || mMissionDetailInfo!!.prgMssnMppnSeq <= 0) finishWithResult()

    }

    /**
     * These codes are stored in mSelectedAlarmType, sent in AddAlarmInfoModel and passed to
     * checkMission.
     */
    companion object {
        const val ALARM_TYPE_EXERCISE = "C32906"
        const val ALARM_TYPE_MEAL = "C32907"
        const val ALARM_TYPE_MEDICINE = "C32908"
    }
}
