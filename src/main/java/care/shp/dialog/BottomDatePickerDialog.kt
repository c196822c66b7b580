/*
 * Adds a year, month and day wheel picker sheet on top of BaseBottomDialog, passing a Date as the
 * data. Because both button titles are passed as null, the base adds no button row; cancel and
 * confirm buttons come from the inflated layout. Choosing a month rebuilds the day list for that
 * year and month. After confirm, getCalendar and getDate read the chosen date back from the
 * pickers.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import care.shp.R
import care.shp.common.customview.WheelStringPicker
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.StringUtil

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.Calendar
import java.util.Date

class BottomDatePickerDialog : BaseBottomDialog() {
    /**
     * Assigned in createContentView; reading these through getCalendar before the sheet is built
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var yearPicker: WheelStringPicker
    private lateinit var monthPicker: WheelStringPicker
    private lateinit var datePicker: WheelStringPicker

    companion object {
        private fun onCancelClicked(listener: OnBottomDialogActionListener?, dialog: BottomSheetDialog, view: View) {
            listener?.let {
                it.onLeftButtonClick()
            }

            dialog.dismiss()
        }

        /**
         * Unlike the base handlers, the listener runs before dismiss. The pickers still hold their
         * values, so the listener can call getDate.
         */
        private fun onConfirmClicked(listener: OnBottomDialogActionListener?, dialog: BottomSheetDialog, view: View) {
            listener?.let {
                it.onRightButtonClick()
            }

            dialog.dismiss()
        }
    }

    /**
     * Null button titles make buildLayout skip its button section. A null date means
     * createContentView is never called, and the sheet then has neither pickers nor buttons.
     */
    fun create(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?): BottomSheetDialog {
        return createDialog(context, title, data, null, null, callback)
    }

    /**
     * Removes the margins from each button the base builds through createButton.
     */
    override fun createButton(
            context: Context,
            name: String,
            textColorResource: Int?,
            backgroundResource: Int?,
            callback: View.OnClickListener?
    ): Button {
        val button = super.createButton(context, name, textColorResource, backgroundResource, callback)
        button.layoutParams = (button.layoutParams as LinearLayout.LayoutParams).apply {
            setMargins(0, 0, 0, 0)
        }

        return button
    }

    override fun createContentView(context: Context, data: Any, dialog: BottomSheetDialog, callback: OnBottomDialogActionListener?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_bottom_date_picker, null, false)

        yearPicker = view.findViewById(R.id.picker_year)
        monthPicker = view.findViewById(R.id.picker_month)
        datePicker = view.findViewById(R.id.picker_date)

        view.findViewById<View>(R.id.button_cancel).setOnClickListener {
            onCancelClicked(callback, dialog, it)
        }

        view.findViewById<View>(R.id.button_ok).setOnClickListener {
            onConfirmClicked(callback, dialog, it)
        }

        // The base calls this only with non-null data, and it must be a Date or the cast throws
        // ClassCastException.
        val selectedDate = data as Date
        val calendar = Calendar.getInstance().apply {
            time = selectedDate
        }

        // The year wheel stops at the current year, and each default index is the value minus the
        // wheel's minimum. Example: if the minimum day is 1, day 5 is index 4.
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR))
        yearPicker.setDefaultIndex(calendar.get(Calendar.YEAR) - yearPicker.minValue)
        // Calendar.MONTH is zero-based, so it can be used as the month index directly.
        monthPicker.setDefaultIndex(calendar.get(Calendar.MONTH))
        datePicker.setDefaultIndex(calendar.get(Calendar.DATE) - datePicker.minValue)

        // Rebuilds the day list for the chosen year and month
        monthPicker.listClickCallback = object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // The callback position is one-based, hence position - 1. getActualMaximum then
                // gives the day count, for example 28 for February in a non-leap year, and the day
                // wheel is refilled with that many labels, each the day number with a suffix.
                Calendar.getInstance().run {
                    set(Calendar.YEAR, StringUtil.parseInt(yearPicker.value))
                    set(Calendar.MONTH, position - 1)
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)

                    val maxDate = getActualMaximum(Calendar.DATE)
                    datePicker.setMaxValue(maxDate)

                    val dates = mutableListOf<String>()
                    for (i in 1..maxDate) {
                        set(Calendar.DATE, i)
                        dates.add("${i}일")
                    }
                    datePicker.setData(dates)
                }
            }
        }

        // Runs the month callback once for the initial date, adding 1 because the callback expects
        // a one-based month, so the day list fits the starting month before the user moves any
        // wheel.
        monthPicker.listClickCallback?.onItemClicked(calendar.get(Calendar.MONTH) + 1)

        return view
    }

    /**
     * Year and day are parsed from the wheels' displayed values, and the month from the month
     * wheel's zero-based position. Time fields are zeroed, so the result is midnight of the chosen
     * day.
     */
    fun getCalendar(): Calendar {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, StringUtil.parseInt(yearPicker.value))
            set(Calendar.MONTH, monthPicker.currentItemPosition)
            set(Calendar.DAY_OF_MONTH, StringUtil.parseInt(datePicker.value))
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return calendar
    }

    fun getDate(): Date {
        return getCalendar().time
    }

    /**
     * Shows the sheet without base buttons, relying on the inflated layout's own cancel and
     * confirm buttons.
     */
    fun show(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?): Dialog {
        return super.show(context, title, data, null, null, callback)
    }
}
