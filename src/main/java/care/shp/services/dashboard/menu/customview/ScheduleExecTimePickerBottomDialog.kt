/*
 * Bottom dialog that offers seven preset durations as rows in a RadioGroupLayout. setView labels
 * each row from a string array and assigns the group, which setData needs in order to preselect
 * duration. On confirm, the position of the chosen row is passed to the listener.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.view.View
import android.widget.TextView
import care.shp.R
import care.shp.common.customview.RadioGroupLayout

class ScheduleExecTimePickerBottomDialog(
    context: Context,
    val duration: Int,
    private val mListener: ExecTimePickerListener?
) : ScheduleBaseBottomDialog(context) {

    /**
     * Row order must match R.array.selected_exec_time_string, since setView labels rows by
     * position and onConfirmClick reports that position.
     */
    private val durationViewIds = listOf(
        R.id.ll_10min,
        R.id.ll_20min,
        R.id.ll_30min,
        R.id.ll_60min,
        R.id.ll_90min,
        R.id.ll_120min,
        R.id.ll_240min
    )

    private lateinit var startTimeRadioGroupLayout: RadioGroupLayout

    override fun getContentViewResId(): Int {
        return R.layout.dialog_bottom_schedule_exec_time
    }

    override fun setData() {
        startTimeRadioGroupLayout.setChecked(duration)
    }

    override fun setView() {
        val strings = context.resources.getStringArray(R.array.selected_exec_time_string)
        durationViewIds.forEachIndexed { index, viewId ->
            findViewById<View>(viewId).findViewById<TextView>(R.id.tv_text1).text = strings[index]
        }

        startTimeRadioGroupLayout = findViewById(R.id.rgl_start_time)

        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onCancelClick(it) }
        findViewById<View>(R.id.btn_confirm)?.setOnClickListener { onConfirmClick(it) }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // Compares the checked view's parent id with each row id; for example, a checked view
        // inside ll_30min reports index 2, not 30, together with an empty custom time.
        durationViewIds.forEachIndexed { index, viewId ->
            if (viewId == (startTimeRadioGroupLayout.getCheckedView()?.parent as View).id) {
                mListener?.onConfirm(index, "")
            }
        }
        dismiss()
    }

    interface ExecTimePickerListener {
        fun onConfirm(duration: Int, customTime: String)
    }
}
