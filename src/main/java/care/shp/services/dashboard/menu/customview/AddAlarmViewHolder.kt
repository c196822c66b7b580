/*
 * Shows one saved meal, exercise or medicine alarm as a row with its label, a 12-hour time, its
 * repeat days and an on/off switch. setView must run after construction to store the model and
 * fill the views, and every later action reads that stored alarmModel. Switch changes and
 * confirmed deletions are sent to the alarm manager singleton that matches the model's runtime
 * type. A deletion is then reported to the listener given to setDeleteListener.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import care.shp.R
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.background.model.BaseAlarmModel
import care.shp.background.model.ExerciseAlarmModel
import care.shp.background.model.MealAlarmModel
import care.shp.background.model.MedicineAlarmModel
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import java.util.Calendar

class AddAlarmViewHolder : LinearLayout, View.OnClickListener, CustomSwitch.CustomSwitchObserver {
    lateinit var tvType: TextView
    lateinit var ivDelete: ImageView
    lateinit var tvTime: TextView
    lateinit var llMonday: LinearLayout
    lateinit var llTuesday: LinearLayout
    lateinit var llWednesday: LinearLayout
    lateinit var llThursday: LinearLayout
    lateinit var llFriday: LinearLayout
    lateinit var llSaturday: LinearLayout
    lateinit var llSunday: LinearLayout
    lateinit var llWeek: LinearLayout
    lateinit var llWeekend: LinearLayout
    lateinit var llEveryday: LinearLayout
    lateinit var csSwitch: CustomSwitch
    /**
     * Null until setView runs. updateDayVisibility, setView and deleteAlarm (when a listener is
     * set) dereference it with !!, so calling them earlier throws.
     */
    var alarmModel: BaseAlarmModel? = null
    private var context: Context
    private var deleteListener: OnDeleteListener? = null

    constructor(context: Context) : this(context, null) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        this.context = context
    }

    /**
     * Each shorter constructor delegates here, so every instance inflates its layout and attaches
     * its listeners exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Assigned before initViews because inflation reads this field.
        this.context = context
        initViews()
    }

    /**
     * Removes the alarm by id through the manager that owns its type. A model of any other
     * BaseAlarmModel subtype deletes nothing but is still reported to the listener.
     */
    fun deleteAlarm() {
        when (alarmModel) {
            is MealAlarmModel -> {
                MealAlarmManager.getInstance().deleteAlarmData(context, (alarmModel as MealAlarmModel).id)
            }

            is ExerciseAlarmModel -> {
                ExerciseAlarmManager.getInstance().deleteAlarmData(context, (alarmModel as ExerciseAlarmModel).id)
            }

            is MedicineAlarmModel -> {
                MedicineAlarmManager.getInstance().deleteAlarmData(context, (alarmModel as MedicineAlarmModel).id)
            }
        }
        if (deleteListener != null) {
            deleteListener!!.onDeleteAlarm(alarmModel!!)
        }
    }

    /**
     * Example: 14:05 gives HOUR 2 with PM, so the result is the PM string followed by " 02:05".
     * Midnight gives the AM string with "00:30".
     */
    fun formatTime(time: String?): String {
        val calendar = AlarmUtil.convertTimeToCalendar(time)
        var morningEvening: String
        morningEvening =
            if (calendar[Calendar.AM_PM] == Calendar.AM) context.getString(R.string.common_am) else context.getString(
                R.string.common_pm
            )

        var hour = calendar[Calendar.HOUR]
        val min = calendar[Calendar.MINUTE]
        // Calendar.HOUR runs from 0 to 11, so both noon and midnight read 0. Only the PM case is
        // raised to 12, which turns noon into "12:00".
        if (hour == 0) {
            hour =
                if (calendar[Calendar.AM_PM] == Calendar.AM) 0 else 12
        }

        val hh = String.format("%02d", hour)
        val mm = String.format("%02d", min)
        morningEvening = "$morningEvening $hh:$mm"
        return morningEvening
    }

    /**
     * Binds every lateinit view reference, so it must run before any other method touches them.
     * The layout is attached to this view itself.
     */
    fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_added_alarm, this, true)
        tvType = findViewById(R.id.tv_type)
        ivDelete = findViewById(R.id.iv_delete)
        tvTime = findViewById(R.id.text_time)
        llMonday = findViewById(R.id.ll_monday)
        llTuesday = findViewById(R.id.ll_tuesday)
        llWednesday = findViewById(R.id.ll_wednesday)
        llThursday = findViewById(R.id.ll_thursday)
        llFriday = findViewById(R.id.ll_friday)
        llSaturday = findViewById(R.id.ll_saturday)
        llSunday = findViewById(R.id.ll_sunday)
        llWeek = findViewById(R.id.ll_week)
        llWeekend = findViewById(R.id.ll_weekend)
        llEveryday = findViewById(R.id.ll_everyday)
        csSwitch = findViewById(R.id.cs_switch)
        // This instance is both the click listener and the switch observer, which is how onClick
        // and onCheckStateChange receive their events.
        ivDelete.setOnClickListener(this)
        csSwitch.addSwitchObserver(this)
    }

    fun updateDayVisibility() {
        // Indices 0 to 6 are read as Monday through Sunday.
        val arrayDay = AlarmUtil.checkDayVisible(alarmModel!!.repeat)

        llMonday.isVisible = arrayDay[0]
        llTuesday.isVisible = arrayDay[1]
        llWednesday.isVisible = arrayDay[2]
        llThursday.isVisible = arrayDay[3]
        llFriday.isVisible = arrayDay[4]
        llSaturday.isVisible = arrayDay[5]
        llSunday.isVisible = arrayDay[6]

        llWeek.isVisible = false

        // Full selections collapse into a single "everyday", "week" or "weekend" label
        if (arrayDay[0] && arrayDay[1] && arrayDay[2] && arrayDay[3] && arrayDay[4] && arrayDay[5] && arrayDay[6]) {
            llEveryday.isVisible = true
            llWeek.isVisible = false
            llWeekend.isVisible = false
            llMonday.isVisible = false
            llTuesday.isVisible = false
            llWednesday.isVisible = false
            llThursday.isVisible = false
            llFriday.isVisible = false
            llSaturday.isVisible = false
            llSunday.isVisible = false
            return
        }

        // The weekday and weekend checks are independent. Example: Monday to Friday plus Saturday
        // shows the week label and the Saturday label, because Sunday is unset.
        if (arrayDay[0] && arrayDay[1] && arrayDay[2] && arrayDay[3] && arrayDay[4]) {
            llWeek.isVisible = true
            llMonday.isVisible = false
            llTuesday.isVisible = false
            llWednesday.isVisible = false
            llThursday.isVisible = false
            llFriday.isVisible = false
        }
        if (arrayDay[5] && arrayDay[6]) {
            llWeekend.isVisible = true
            llSaturday.isVisible = false
            llSunday.isVisible = false
        }
    }

    fun showDeleteDialog() {
        DialogUtil.showConfirmDialog(
            context, context.getString(R.string.activity_detail_delete_comment),
            context.getString(R.string.common_dialog_btn_msg01),
            object : IDialogButtonListener() {
                // deleteAlarm runs only from this right-button callback.
                override fun onRightClick() {
                    deleteAlarm()
                }

            }
        )
    }

    /**
     * Stores the new enabled state through the manager for the model's type. If alarmModel is
     * still null, no branch matches and nothing is saved.
     */
    override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
        when (alarmModel) {
            is MealAlarmModel -> {
                MealAlarmManager.getInstance().updateAlarmData(context, (alarmModel as MealAlarmModel).id, isChecked)
            }

            is ExerciseAlarmModel -> {
                ExerciseAlarmManager.getInstance()
                    .updateAlarmData(context, (alarmModel as ExerciseAlarmModel).id, isChecked)
            }

            is MedicineAlarmModel -> {
                MedicineAlarmManager.getInstance()
                    .updateAlarmData(context, (alarmModel as MedicineAlarmModel).id, isChecked)
            }
        }
    }

    override fun onClick(v: View) {
        // Only the delete icon is handled, and it asks for confirmation instead of deleting at
        // once.
        when (v.id) {
            R.id.iv_delete -> {
                showDeleteDialog()
            }
        }
    }

    fun setDeleteListener(listener: OnDeleteListener?) {
        deleteListener = listener
    }

    /**
     * Medicine alarms get their memo appended after " : ", and an unknown subtype gets an empty
     * label. The switch is set from isActive before the day labels are recomputed.
     */
    fun setView(model: BaseAlarmModel) {
        alarmModel = model
        var type: String?
        type = when (alarmModel) {
            is MealAlarmModel -> {
                context.getString(R.string.common_meal)
            }

            is ExerciseAlarmModel -> {
                context.getString(R.string.diary_month_record_exercise)
            }

            is MedicineAlarmModel -> {
                val medicine: MedicineAlarmModel = alarmModel as MedicineAlarmModel
                context.getString(R.string.common_medicine) + " : " + medicine.strMemo
            }

            else -> ""
        }
        val time = formatTime(alarmModel!!.time)
        tvType.text = type
        tvTime.text = time
        csSwitch.setChecked(alarmModel!!.isActive)

        updateDayVisibility()
    }

    interface OnDeleteListener {
        fun onDeleteAlarm(model: BaseAlarmModel)
    }
}
