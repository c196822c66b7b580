/*
 * Shows a centred dialog with year, month and day wheel pickers for choosing a birth date, and
 * reports the choice as a yyyyMMdd string. The constructor takes a zero-based month and keeps it
 * one-based. onCreate sets up the window and layout and then initViews binds the pickers. The year
 * and month callbacks rebuild the day range and clamp the stored day so it never exceeds the
 * month's length. Cancel and complete notify IBirthdayPickerDialogListener and then dismiss.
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

import care.shp.R
import care.shp.common.customview.CalendarWheelPicker
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.DateUtil

import java.util.Calendar

class BirthdayPickerDialog(context: Context,
                           private var selectedYear: Int,
                           month: Int,
                           private var selectedDay: Int,
                           iDialog: IBirthdayPickerDialogListener
) : Dialog(context) {
    private var yearPicker: CalendarWheelPicker? = null
    private var monthPicker: CalendarWheelPicker? = null
    private var dayPicker: CalendarWheelPicker? = null

    /**
     * Receives onLeftClick on cancel and onRightClick with the formatted date on complete.
     */
    private val listener: IBirthdayPickerDialogListener = iDialog

    // Zero-based month from the caller, kept one-based for the picker
    private var selectedMonth: Int = month + 1

    /**
     * Uses the first day of the selected month so getActualMaximum gives that month's length;
     * month 2 in a leap year gives 29.
     */
    private fun getMaxDayOfMonth(): Int {
        val tempCal = Calendar.getInstance()
        tempCal.set(selectedYear, selectedMonth-1, 1)
        return tempCal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Latest allowed birth year, 14 years before the current year.
     */
    private fun getMaxYear(): Int {
        val tempCal = Calendar.getInstance()
        tempCal.set(Calendar.YEAR, tempCal.get(Calendar.YEAR) - 14)
        return tempCal.get(Calendar.YEAR)
    }

    /**
     * Earliest allowed birth year, 99 years before the current year, so the year wheel spans 86
     * years.
     */
    private fun getMinYear(): Int {
        val tempCal = Calendar.getInstance()
        tempCal.set(Calendar.YEAR, tempCal.get(Calendar.YEAR) - 99)
        return tempCal.get(Calendar.YEAR)
    }

    private fun initViews() {
        yearPicker = this.findViewById<CalendarWheelPicker>(R.id.wnp_year)
        monthPicker = this.findViewById<CalendarWheelPicker>(R.id.wnp_month)
        dayPicker = this.findViewById<CalendarWheelPicker>(R.id.wnp_day)

        // The day range comes from the initial year and month, so it matches the starting date
        // before any wheel is moved.
        dayPicker?.setMinMaxValue(1, getMaxDayOfMonth())

        yearPicker?.setMinMaxValue(getMinYear(), getMaxYear())

        yearPicker?.setDefaultNumber(selectedYear!!)
        monthPicker?.setDefaultNumber(selectedMonth!!)
        dayPicker?.setDefaultNumber(selectedDay!!)

        yearPicker?.setListClickCallback(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The callback's argument is stored directly as the year.
                selectedYear = position

                // A year change can shorten February, so the day range is rebuilt and the day is
                // clamped as for a month change. Example: day 29 becomes 28 in a non-leap year.
                dayPicker?.setMinMaxValue(1, getMaxDayOfMonth())
                if (selectedDay > getMaxDayOfMonth()) {
                    selectedDay = getMaxDayOfMonth()
                }
            }
        })

        monthPicker?.setListClickCallback(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The callback's argument is stored as the one-based month, matching the +1
                // applied in the field initializer.
                selectedMonth =  position

                dayPicker?.setMinMaxValue(1, getMaxDayOfMonth())
                if (selectedDay!! > getMaxDayOfMonth()) {
                    selectedDay = getMaxDayOfMonth()
                }
            }
        })

        dayPicker?.setListClickCallback(object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                selectedDay = position
            }
        })

        val btnCancel = this.findViewById<Button>(R.id.btn_cancel)
        val btnComplete = this.findViewById<Button>(R.id.btn_complete)
        btnCancel.setOnClickListener{
            onCancelClicked(it)
        }
        btnComplete.setOnClickListener {
            onCompleteClicked(it)
        }
    }

    private fun onCancelClicked(view: View) {
        listener.onLeftClick()
        this@BirthdayPickerDialog.dismiss()
    }

    private fun onCompleteClicked(view: View) {
        val tempCal = Calendar.getInstance()
        // Month is turned back to zero-based for Calendar. Example: month 3, day 5 gives a string
        // ending in 0305.
        tempCal.set(selectedYear, selectedMonth-1, selectedDay)

        val formattedDate = DateUtil.format(tempCal.time, "yyyyMMdd")

        // The listener runs before dismiss, while the dialog is still showing.
        listener.onRightClick(formattedDate)
        this@BirthdayPickerDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching outside does not close the dialog, so it ends only through cancel, complete or
        // the back key.
        this.setCanceledOnTouchOutside(false)
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // A fresh LayoutParams replaces the window attributes so that only centre gravity is
        // applied on top of the defaults.
        val wmlp = WindowManager.LayoutParams()
        wmlp.gravity = Gravity.CENTER
        this.getWindow()?.setAttributes(wmlp)
        setContentView(R.layout.birth_day_picker)

        // Runs after setContentView so findViewById can see the picker and button views.
        initViews()
    }

    /**
     * Stores the month as given, without the +1 the constructor applies, so callers pass a
     * one-based month. Called before onCreate, the pickers are still null and only the fields
     * change; initViews then uses them. The day range is not rebuilt here.
     */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        selectedYear = year
        selectedMonth = month
        selectedDay = day

        yearPicker?.setDefaultNumber(selectedYear!!)
        monthPicker?.setDefaultNumber(selectedMonth!!)
        dayPicker?.setDefaultNumber(selectedDay!!)
    }

    interface IBirthdayPickerDialogListener {
        fun onLeftClick()
        fun onRightClick(date: String)
    }
}
