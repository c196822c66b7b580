/*
 * Shows a bottom sheet with half-day, hour and minute wheels and reads them back as a time of day.
 * createContentView builds the wheels and seeds them from the Date passed as data. getCalendar and
 * getDate later turn the wheel values into the current date at the chosen hour and minute. The
 * picker fields are set only in createContentView, so the readers work only after the content has
 * been built.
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
import care.shp.library.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar
import java.util.Date

class BottomTimePickerDialog : BaseBottomDialog() {

    /**
     * Index 0 is AM and 1 is PM, matching Calendar.AM_PM; getCalendar reads the position back as a
     * twelve-hour offset.
     */
    private lateinit var apmPicker: WheelStringPicker
    private lateinit var hourPicker: WheelStringPicker
    private lateinit var minutePicker: WheelStringPicker

    override fun createContentView(context: Context, data: Any, dialog: BottomSheetDialog, callback: OnBottomDialogActionListener?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_time_picker, null, false)
        apmPicker = view.findViewById(R.id.picker_apm)
        hourPicker = view.findViewById(R.id.picker_hour)
        minutePicker = view.findViewById(R.id.picker_minute)

        Calendar.getInstance().apply {
            time = (data as Date)
            apmPicker.setDefaultIndex(get(Calendar.AM_PM))
            // Calendar.HOUR runs 0 to 11, so twelve o'clock (HOUR 0) goes to index 11 and other
            // hours are offset by the wheel's minValue; for 15:45, HOUR is 3 and the index is 3
            // minus minValue.
            hourPicker.setDefaultIndex(if (get(Calendar.HOUR) == 0) 11 else get(Calendar.HOUR) - hourPicker.minValue)
            minutePicker.setDefaultIndex(get(Calendar.MINUTE) - minutePicker.minValue)
        }
        return view
    }

    override fun createButton(context: Context, name: String, textColorResource: Int?, backgroundResource: Int?, callback: View.OnClickListener?): Button {
        return super.createButton(context, name, textColorResource, backgroundResource, callback).apply {
            // The cast requires the base builder to give LinearLayout params; reassigning them
            // applies the cleared margins.
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            this.layoutParams = layoutParams
        }
    }

    fun getCalendar(): Calendar {
        // The date part comes from the current moment, not from the Date the dialog opened with.
        return Calendar.getInstance().apply {
            var hour = StringUtil.parseInt(hourPicker.value)
            // A wheel value of 12 folds to 0 before the half-day offset, so 12 AM gives 0, 12 PM
            // gives 12 and 3 PM gives 3 + 12 = 15.
            if (hour >= 12) {
                hour = 0
            }
            hour += apmPicker.currentItemPosition * 12
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, StringUtil.parseInt(minutePicker.value))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    fun getDate(): Date {
        return getCalendar().time
    }

    fun create(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?): BottomSheetDialog {
        return createDialog(
            context, title, data, 
            context.getString(R.string.common_dialog_btn_msg05), 
            context.getString(R.string.common_dialog_btn_msg01), 
            callback)
    }

    fun show(context: Context, title: String?, data: Date?, callback: OnBottomDialogActionListener?): Dialog {
        return show(
            context, title, data, 
            context.getString(R.string.common_dialog_btn_msg05), 
            context.getString(R.string.common_dialog_btn_msg01), 
            callback)
    }
}
