/*
 * Shows a modal dialog where the user picks a time of day on 12-hour wheels plus an AM/PM picker,
 * and on confirm passes that time to the listener as milliseconds since midnight. initViews splits
 * the constructor's 24-hour hour into a 12-hour value plus pmFlag. The wheels' click callbacks
 * then overwrite hour and minute. getTimeMillis folds pmFlag back in before converting. Cancel and
 * confirm both dismiss; only confirm calls the listener.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.customview.WheelNumberPicker
import care.shp.interfaces.IListClickCallback
import care.shp.interfaces.ITimePickerListener

class CommonTimePickerDialog(
    context: Context,
    alarmHours: Int,
    alarmMinutes: Int,
    private val title: String,
    private val timePickerListener: ITimePickerListener
) : Dialog(context) {

    private lateinit var amPmPicker: NumberPicker
    private lateinit var hourPicker: WheelNumberPicker
    private lateinit var minutePicker: WheelNumberPicker

    /**
     * getTimeMillis reads this flag, not amPmPicker, so onAmPmChanged must keep it in sync.
     */
    private var pmFlag = AM
    private val amPmValues = arrayOf(
        "\uc624\uc804", //AM
        "\uc624\ud6c4" //PM
    )
    /**
     * Starts as the 24-hour value passed in; initViews reduces it to 1..12, and the hour wheel's
     * callback later replaces it.
     */
    private var hour = alarmHours
    private var minute = alarmMinutes

    companion object {
        const val AM = 0
        const val PM = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val windowLayoutParams = WindowManager.LayoutParams().apply {
            gravity = Gravity.CENTER
            flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dimAmount = 0.4f
        }
        window?.attributes = windowLayoutParams
        setContentView(R.layout.view_time_picker)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = title
        amPmPicker = findViewById(R.id.np_unit)
        hourPicker = findViewById(R.id.wnp_hour)
        minutePicker = findViewById(R.id.wnp_minutes)
        findViewById<Button>(R.id.btn_set_cancel).setOnClickListener { onCancelClicked(it) }
        findViewById<Button>(R.id.btn_set_complete).setOnClickListener { onCompleteClicked(it) }
        setupPickers()

        // For example, 15 becomes hour 3 with PM, 12 stays 12 with PM, and 24 becomes 12 with AM.
        // Hour 0 or any value outside 1..24 matches no branch, so pmFlag stays AM and hour is
        // shown unchanged.
        when (hour) {
            in 1..11 -> {
                pmFlag = AM
                amPmPicker.value = AM
            }
            12 -> {
                pmFlag = PM
                amPmPicker.value = PM
            }
            in 13..23 -> {
                hour -= 12
                pmFlag = PM
                amPmPicker.value = PM
            }
            24 -> {
                hour = 12
                pmFlag = AM
                amPmPicker.value = AM
            }
        }
        hourPicker.setDefaultNumber(hour)
        minutePicker.setDefaultNumber(minute)
    }

    private fun onCancelClicked(view: View) = dismiss()

    private fun onCompleteClicked(view: View) {
        timePickerListener.getDate(getTimeMillis())
        dismiss()
    }

    private fun setupPickers() {
        amPmPicker.minValue = AM
        // A range of 0..1 matches the two labels, so onAmPmChanged only receives AM or PM.
        amPmPicker.maxValue = amPmValues.size - 1
        amPmPicker.displayedValues = amPmValues
        applyDividerDrawable(amPmPicker)
        amPmPicker.wrapSelectorWheel = false
        amPmPicker.setOnValueChangedListener { picker, oldVal, newVal -> onAmPmChanged(picker, oldVal, newVal) }
        hourPicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The clicked position is taken directly as the 12-hour value that getTimeMillis
                // converts.
                hour = position
            }
        })
        minutePicker.setOnItemClickListener(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                minute = position
            }
        })
    }

    private fun onAmPmChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        pmFlag = when (newVal) {
            AM -> AM
            PM -> PM
            else -> AM
        }
    }

    /**
     * Swaps the divider drawable through reflection on NumberPicker's private mSelectionDivider
     * field. If the field is absent, nothing happens, and exceptions from set are swallowed, so
     * the default divider stays.
     */
    private fun applyDividerDrawable(picker: NumberPicker) {
        val clazz = NumberPicker::class.java
        val fields = clazz.declaredFields
        fields.find { it.name == "mSelectionDivider" }.let { field ->
            field?.isAccessible = true
            try {
                field?.set(picker, ContextCompat.getDrawable(context, R.drawable.background_number_picker_divider))
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * Writes the converted 24-hour hour back into hour, then returns milliseconds. For example,
     * 1:30 PM gives 13*3,600,000 + 30*60,000 = 48,600,000. 12 AM maps to 24, while 12 PM stays 12.
     * The largest result, 24:59, is 89,940,000, which fits in Int before toLong.
     */
    fun getTimeMillis(): Long {
        if (pmFlag == AM) {
            if (hour == 12)
                hour = 24
        } else {
            // PM hours 1..11 gain 12; hour 12 and any other value pass through unchanged.
            when (hour) {
                1 -> hour = 13
                2 -> hour = 14
                3 -> hour = 15
                4 -> hour = 16
                5 -> hour = 17
                6 -> hour = 18
                7 -> hour = 19
                8 -> hour = 20
                9 -> hour = 21
                10 -> hour = 22
                11 -> hour = 23
            }
        }
        return (hour * 60 * 60 * 1000 + minute * 60 * 1000).toLong()
    }
}
