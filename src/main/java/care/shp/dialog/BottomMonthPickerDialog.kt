/*
 * A bottom sheet built on BaseBottomDialog that picks a year and a month, starting from a given
 * Date. create and show pass that Date as data and no button titles. createContentView inflates
 * the binding, wires cancel and OK to the listener's left and right callbacks, and moves both
 * pickers to the Date's year and month. Callers then read the choice through getCalendar or
 * getDate. These depend on the lateinit binding, which exists only once the content view has been
 * created.
 */
package care.shp.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import care.shp.databinding.DialogBottomMonthPickerBinding
import care.shp.library.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar
import java.util.Date

class BottomMonthPickerDialog : BaseBottomDialog() {
    private lateinit var binding: DialogBottomMonthPickerBinding

    /**
     * Builds the dialog through createDialog without showing it.
     */
    fun create(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?) = createDialog(context, title, data, null, null, callback)

    fun show(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?): Dialog = show(context, title, data, null, null, callback)

    @SuppressLint("ObsoleteSdkInt")
    override fun createButton(context: Context, name: String, textColorResource: Int?, backgroundResource: Int?, callback: View.OnClickListener?): Button {
        return super.createButton(context, name, textColorResource, backgroundResource, callback).also {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            it.layoutParams = params
        }
    }

    override fun createContentView(context: Context, data: Any, dialog: BottomSheetDialog, callback: OnBottomDialogActionListener?): View {
        binding = DialogBottomMonthPickerBinding.inflate(LayoutInflater.from(context)).also {
            it.buttonCancel.setOnClickListener { button -> onCancelClick(callback, dialog, button) }
            it.buttonOk.setOnClickListener { button -> onOkClick(callback, dialog, button) }
        }

        val calendar = Calendar.getInstance().also {
            // data must be a Date, or this cast throws.
            it.time = data as Date
        }

        binding.pickerYear.also {
            // The newest year offered is the current one. The index counts from minValue: with a
            // minValue of 1900, a year of 2020 gives index 120.
            it.maxValue = Calendar.getInstance().get(Calendar.YEAR)
            it.setDefaultIndex(calendar.get(Calendar.YEAR) - it.minValue)
        }

        binding.pickerMonth.also {
            // Calendar.MONTH is zero-based with January as 0, so it is used directly as the month
            // picker position.
            it.setDefaultIndex(calendar.get(Calendar.MONTH))
        }

        return binding.root
    }

    private fun onOkClick(listener: OnBottomDialogActionListener?, dialog: BottomSheetDialog, view: View) {
        // OK maps to onRightButtonClick and cancel to onLeftButtonClick. The listener runs before
        // the dismiss.
        listener?.onRightButtonClick()

        dialog.dismiss()
    }

    private fun onCancelClick(listener: OnBottomDialogActionListener?, dialog: BottomSheetDialog, view: View) {
        listener?.onLeftButtonClick()

        dialog.dismiss()
    }

    fun getCalendar(): Calendar {
        return Calendar.getInstance().also {
            // The year is parsed from the picker's value. The month comes from
            // currentItemPosition, which matches zero-based Calendar.MONTH.
            it.set(Calendar.YEAR, StringUtil.parseInt(binding.pickerYear.value))
            it.set(Calendar.MONTH, binding.pickerMonth.currentItemPosition)
            // The result is the first day of the chosen month at midnight in the default time
            // zone, with milliseconds cleared.
            it.set(Calendar.DAY_OF_MONTH, 1)
            it.set(Calendar.HOUR_OF_DAY, 0)
            it.set(Calendar.MINUTE, 0)
            it.set(Calendar.SECOND, 0)
            it.set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * A new Date is built from the pickers on each call.
     */
    fun getDate(): Date = getCalendar().time
}
