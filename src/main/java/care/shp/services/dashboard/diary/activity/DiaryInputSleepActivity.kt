/*
 * Lets the user enter one night's sleep by hand and save it to the server. Sleep and wake-up times
 * are held as millisecond offsets from midnight and are seeded from the stored sleep-mode
 * preferences. Each change from the time pickers or the calendar goes through updateTimeViews,
 * which rebuilds the absolute sleep interval with getSleepModeTime, refreshes the duration labels
 * and may move the selected date. Saving turns that interval into a SleepManualSaveModel and can
 * resend it after a token refresh or, once the user confirms, as an overwrite; on success the
 * chosen date and a mission flag go back to the caller.
 */
package care.shp.services.dashboard.diary.activity

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.dialog.CommonTimePickerDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.ITimePickerListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.SleepManualSaveModel
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DiaryInputSleepActivity : BaseActivity(), View.OnClickListener {

    /**
     * Millisecond offsets from midnight; the hour and minute fields below are derived from them in
     * updateTimeViews and serve as the initial values of the time pickers.
     */
    private var wakeUpTime: Long = 0
    private var sleepTime: Long = 0
    private var wakeUpHour = 0
    private var sleepHour = 0
    private var wakeUpMinutes = 0
    private var sleepMinutes = 0

    /**
     * Absolute sleep interval as (sleep start, wake-up) epoch milliseconds; it stays null until
     * updateTimeViews first runs, and saving does nothing while it is null.
     */
    private var sleepModeTime: Pair<Long, Long>? = null

    private lateinit var tvWakeUpTimeValue: TextView
    private lateinit var tvSleepTimeValue: TextView

    private lateinit var llHour: LinearLayout
    private lateinit var llMinutes: LinearLayout
    private lateinit var tvHourValue: TextView
    private lateinit var tvMinutesValue: TextView

    private lateinit var tvDate: TextView

    private lateinit var strSelectDate: String
    private var selectedDate: Date? = null

    private var calendarDialog: CommonCalendarDialog? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_sleep)

        initActionBar(false, getString(R.string.diary_intake_sleep))

        // Defaults to today at midnight when no date was passed in
        selectedDate = intent.getSerializableExtra("waterDate") as Date?
            ?: Calendar.getInstance().run {
                set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                time
            }
        strSelectDate = DateUtil.format(selectedDate, "yyyyMMdd")

        // These offsets must be read before setView, because setView calls updateTimeViews, which
        // derives every label and sleepModeTime from them.
        wakeUpTime = PreferencesUtil.getSleepModeEndTime(mContext)
        sleepTime = PreferencesUtil.getSleepModeStartTime(mContext)

        setView()
    }

    private fun setView() {
        findViewById<View>(R.id.button_save).setOnClickListener(this)
        findViewById<View>(R.id.ll_date).setOnClickListener(this)
        findViewById<View>(R.id.ll_sleep_time).setOnClickListener(this)
        findViewById<View>(R.id.ll_wake_up_time).setOnClickListener(this)
        tvWakeUpTimeValue = findViewById(R.id.tv_wake_up_time_value)
        tvSleepTimeValue = findViewById(R.id.tv_sleep_time_value)

        llHour = findViewById(R.id.ll_hour)
        llMinutes = findViewById(R.id.ll_minutes)
        tvHourValue = findViewById(R.id.tv_hour_value)
        tvMinutesValue = findViewById(R.id.tv_minutes_value)

        tvDate = findViewById(R.id.text_date)

        updateTimeViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_date -> showCalendarDialog()

            R.id.ll_sleep_time -> showTimePicker(sleepHour, sleepMinutes, resources.getString(R.string.setting_wearable_sleep_time))
            R.id.ll_wake_up_time -> showTimePicker(wakeUpHour, wakeUpMinutes, resources.getString(R.string.setting_wearable_wake_up_time))

            R.id.button_save -> {
                // The duration is the interval length in whole minutes, e.g. 23:00 to 07:00 gives
                // 28800000 / 60000 = 480.
                sleepModeTime?.run {
                    sleepManualSaveModel = SleepManualSaveModel(
                        strSelectDate,
                        DateUtil.format(first, "yyyyMMddHHmmss"),
                        DateUtil.format(second, "yyyyMMddHHmmss"),
                        ((second - first) / 60000).toInt(),
                        0,
                        "C02001",
                        "N"
                    )
                    // The model is kept in the field below so the success and failure listeners
                    // can resend the same request.
                    sendSleepSaveRequest(sleepManualSaveModel!!)
                }
            }
        }
    }

    private var sleepManualSaveModel: SleepManualSaveModel? = null

    fun sendSleepSaveRequest(sleepManualSaveModel: SleepManualSaveModel) {
        // The mission sequence header is added only when the mission check passes and the sequence
        // converts to a positive Int.
        if (checkMission(arrayOf(), false)) {
            mMissionDetailInfo?.prgMssnMppnSeq?.toInt()?.takeIf { it > 0 }?.also {
                sleepManualSaveModel.addHeader("prgMssnMppnSeq", it)
            }
        }
        requestManager.sendRequest(mContext, sleepManualSaveModel, sleepManualSaveListener)
    }

    private val sleepManualSaveListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) {
                // A token refresh resends the stored model directly, without repeating the mission
                // check.
                requestManager.sendRequest(mContext, sleepManualSaveModel, this)
            } else {
                finishWithResult()
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // For this code the user is asked to confirm; on the right button the same model is
            // resent with ovrYn set to "Y". Any other failure code only shows a failure dialog.
            if ("9751" == code) { //데이터가 존재 한다
                DialogUtil.showConfirmDialog(mContext, resources.getString(R.string.common_dialog_exist_sleep_data), resources.getString(R.string.common_dialog_btn_msg01), object : IDialogButtonListener() {
                    override fun onRightClick() {
                        sleepManualSaveModel?.also {
                            (it.rq!! as SleepManualSaveModel.RQ).ovrYn = "Y"
                            sendSleepSaveRequest(it)
                        }
                    }
                })
            } else {
                DialogUtil.showFailDialog(mContext, code, null)
            }
        }
    }

    fun finishWithResult() {
        val missionOk = checkMission(arrayOf(), false)
        val intent = Intent()
        // The date goes back under the same "waterDate" key that onCreate reads.
        intent.putExtra("waterDate", selectedDate)
        if (missionOk) {
            intent.putExtra("is_mission_complete", true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    fun showTimePicker(alarmHours: Int, alarmMinutes: Int, title: String) {
        if (AppUtil.isForegroundActivity(this)) {
            CommonTimePickerDialog(mContext, alarmHours, alarmMinutes, title, object : ITimePickerListener {
                override fun getDate(time: Long) {
                    // The target field is chosen by comparing the dialog title with the wake-up
                    // string, so any other title updates sleepTime.
                    if (resources.getString(R.string.setting_wearable_wake_up_time) == title) {
                        wakeUpTime = time
                    } else {
                        sleepTime = time
                    }
                    updateTimeViews()
                }
            }).show()
        }
    }

    fun updateTimeViews() {
        // Integer division splits the offset, e.g. 25200000 ms gives hour 7 and minute 0. An
        // offset of exactly 24 hours is shown as 00.
        wakeUpHour = (wakeUpTime / 3600000).toInt()
        wakeUpMinutes = ((wakeUpTime % 3600000) / 60000).toInt()
        tvWakeUpTimeValue.text = String.format(Locale.getDefault(), "%02d%s %02d%s",
            if (wakeUpHour == 24) 0 else wakeUpHour,
            resources.getString(R.string.common_unit_hour_time),
            wakeUpMinutes,
            resources.getString(R.string.common_unit_minute))

        sleepHour = (sleepTime / 3600000).toInt()
        sleepMinutes = ((sleepTime % 3600000) / 60000).toInt()
        tvSleepTimeValue.text = String.format(Locale.getDefault(), "%02d%s %02d%s",
            if (sleepHour == 24) 0 else sleepHour,
            resources.getString(R.string.common_unit_hour_time),
            sleepMinutes,
            resources.getString(R.string.common_unit_minute))

        // The hour row is set to INVISIBLE and keeps its space, while a zero minute row is set to
        // GONE. For 23:00 to 07:00 the hour row shows 08 and the minute row is hidden.
        sleepModeTime = getSleepModeTime(strSelectDate, wakeUpTime, sleepTime).also { range ->
            if (((range.second - range.first) / 3600000) == 0L) {
                llHour.visibility = View.INVISIBLE
            } else {
                llHour.visibility = View.VISIBLE
                tvHourValue.text = String.format(Locale.getDefault(), "%02d", ((range.second - range.first) / 3600000))
            }
            if (((range.second - range.first) % 3600000) / 60000 == 0L) {
                llMinutes.visibility = View.GONE
            } else {
                llMinutes.visibility = View.VISIBLE
                tvMinutesValue.text = String.format(Locale.getDefault(), "%02d", ((range.second - range.first) % 3600000) / 60000)
            }

            // When the sleep starts on the previous day, the selected date moves to the wake-up day
            if (DateUtil.compareDate(strSelectDate, DateUtil.format(range.first, "yyyyMMdd")) != 0) {
                strSelectDate = DateUtil.format(range.second, "yyyyMMdd")
                selectedDate = DateUtil.parse(strSelectDate, "yyyyMMdd")
            }
        }

        tvDate.text = DateUtil.format(selectedDate, "yyyy년 MM월 dd일")
    }

    fun showCalendarDialog() {
        // The dialog is built once and then reused; its listener feeds each picked date back
        // through updateTimeViews.
        if (calendarDialog == null) {
            calendarDialog = CommonCalendarDialog(mContext, object : CommonCalendarDialog.ICalendarDialogListener() {
                override fun onDateSelected(date: String) {
                    strSelectDate = date
                    selectedDate = DateUtil.parse(strSelectDate, "yyyyMMdd")

                    updateTimeViews()
                }
            })
        }

        // These settings are applied on every open, before show, so the dialog starts on the
        // current selection or, failing that, on now.
        calendarDialog!!.isCallApi(false)
        if (selectedDate != null) {
            calendarDialog!!.setSelectedDate(selectedDate)
        } else {
            calendarDialog!!.setSelectedDate(Date())
        }
        if (calendarDialog!!.isAvailable()) {
            calendarDialog!!.show()
        }
    }

    companion object {
        /**
         * Both offsets are added to the day's start. When the sleep offset is not earlier than the
         * wake offset, the sleep start moves back one day. For example, sleep 23:00 and wake 07:00
         * give the previous day 23:00 to 07:00, sleep 01:00 gives the same day 01:00 to 07:00, and
         * equal offsets give a full 24 hours.
         */
        fun getSleepModeTime(selectDate: String, wakeTime: Long, sleepTime: Long): Pair<Long, Long> {
            val endTime = DateUtil.parse(selectDate, "yyyyMMdd").time + sleepTime
            val startTime = DateUtil.parse(selectDate, "yyyyMMdd").time + wakeTime

            return Pair.create(if (endTime >= startTime) endTime - 86400000L else endTime, startTime)
        }
    }
}
