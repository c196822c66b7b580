/*
 * Shows a bottom dialog for picking a start time on a two-entry unit picker plus hour and minute
 * wheels, and returns the result to an ITimePickerListener as a minute count. The constructor
 * turns the given hour into the form held in hour and isPm. setData pushes that state into the
 * pickers, and the picker listeners write user changes back into the same fields. On confirm,
 * getStartTimeMinutes converts those fields back to a 24-hour minute count, and the dialog is then
 * dismissed.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.widget.Button
import android.widget.NumberPicker
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.common.customview.WheelNumberPicker
import care.shp.interfaces.IListClickCallback
import care.shp.interfaces.ITimePickerListener

class ScheduleStartTimePickerBottomDialog(
    context: Context,
    alarmHours: Int,
    alarmMinutes: Int,
    private val listener: ITimePickerListener
) : ScheduleBaseBottomDialog(context) {
    /**
     * Labels for the unit picker; index 0 corresponds to isPm 0 and index 1 to isPm 1.
     */
    private val ampmLabels = arrayOf("오전", "오후")

    private var unitPicker: NumberPicker? = null

    private var hourPicker: WheelNumberPicker? = null
    private var minutePicker: WheelNumberPicker? = null

    /**
     * Hour as shown on the hour wheel; init always replaces this starting value.
     */
    private var hour: Int = 8
    private var minute: Int = alarmMinutes

    /**
     * 1 when the unit picker is on its second label, 0 otherwise; getStartTimeMinutes uses it to
     * decide whether to add 12 hours.
     */
    private var isPm = 0

    init {
        // Hour 0 is shown as 12 on the second unit label. Any other hour, including values above
        // 12, is stored unchanged with isPm 0.
        if (alarmHours == 0) {
            isPm = 1
            hour = 12
        } else {
            hour = alarmHours
        }
    }

    private fun setListeners() {

        unitPicker?.apply {
            this.minValue = 0
            this.maxValue = ampmLabels.size - 1
            this.setDisplayedValues(ampmLabels)
            setDividerDrawable(this)
            this.wrapSelectorWheel = false
            // Any value other than 0 or 1 maps to 0.
            this.setOnValueChangedListener { picker, oldValue, newValue ->
                isPm = when (newValue) {
                    0 -> {
                        0
                    }
                    1 -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
        }

        // The clicked position is stored directly as hour and is later used as the hour number
        // itself.
        hourPicker?.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                hour = position
            }
        })

        minutePicker?.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                minute = position
            }
        })
    }

    override fun getContentViewResId(): Int {
        return R.layout.dialog_bottom_schedule_start_time
    }

    override fun setView() {
        unitPicker = findViewById<NumberPicker>(R.id.np_unit)
        hourPicker = findViewById<WheelNumberPicker>(R.id.wnp_hour)
        minutePicker = findViewById<WheelNumberPicker>(R.id.wnp_minutes)

        findViewById<Button>(R.id.btn_cancel)?.apply {
            setOnClickListener {
                dismiss()
            }
        }

        findViewById<Button>(R.id.btn_confirm)?.apply {
            setOnClickListener {
                listener.getDate(getStartTimeMinutes())
                dismiss()
            }
        }

        setListeners()
    }

    override fun setData() {
        unitPicker?.value = isPm

        hourPicker?.setDefaultNumber(hour)
        minutePicker?.setDefaultNumber(minute)
    }

    /**
     * Computes startTime into minutes given hours of day and minutes of hour
     * @return startTime as minutes
     */
    fun getStartTimeMinutes() : Long {
        // Converts back to 24-hour time and writes the result into hour. With isPm 1, 12 becomes
        // 0, matching how init shows hour 0, and 3 becomes 15. So 3:30 on the second label yields
        // 15 * 60 + 30 = 930 minutes.
        if (isPm == 1) {
            hour = if (hour == 12) {
                0
            } else {
                hour + 12
            }
        }

        return (hour * 60 + minute).toLong()
    }

    private fun setDividerDrawable(numberPicker: NumberPicker) {
        // Finds NumberPicker's private divider field by reflection and swaps in the app's divider
        // drawable. Any failure is ignored, which leaves the default divider, and the loop stops
        // after the first field with that name.
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    val colorDrawable = ContextCompat.getDrawable(context, R.drawable.background_number_picker_divider)
                    pf[numberPicker] = colorDrawable
                } catch (e: Exception) {
                }
                break
            }
        }
    }

    companion object
}
