/*
 * Lets the user pick weekdays in a bottom dialog and returns the choice through onConfirm. setView
 * collects seven day labels and seven check boxes, both in Monday-to-Sunday UI order, and wires
 * the click and check listeners. setData then shows saved schedule modes under their days and
 * applies mSelectedDays, converting between its order and the UI order through DateUtil. Ticking a
 * box swaps its icon and refreshes the select-all label. Confirming looks for ticked days that
 * already carry a schedule before calling back.
 */
package care.shp.services.dashboard.menu.customview

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DateUtil

class ScheduleDayOfWeekPickerBottomDialog(
    context: Context,
    private val mSelectedDays: BooleanArray = BooleanArray(7),
    private val onConfirm: ((BooleanArray) -> Unit)?
) : ScheduleBaseBottomDialog(context) {

    /**
     * Indexed 0 for Monday through 6 for Sunday; a label is VISIBLE only when setData found a
     * saved schedule for that day, which confirmSelection treats as a clash.
     */
    private lateinit var mTextViewList: Array<TextView?>
    private lateinit var mCheckBoxList: Array<CheckBox?>
    /**
     * Its text doubles as the toggle state: toggleSelectAll reads it to decide whether to check or
     * clear every box.
     */
    private var selectAllText: TextView? = null

    private val bandManager = SHPApplication.getInstance().mWearableManager as SHPBandManager

    /**
     * Tapping a day row flips its box, which fires dayCheckChangeListener, so the icon and the
     * select-all label follow without more code here.
     */
    private val dayClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_select_all -> toggleSelectAll()
            R.id.btn_monday -> mCheckBoxList[0]?.let { it.isChecked = !it.isChecked }
            R.id.btn_tuesday -> mCheckBoxList[1]?.let { it.isChecked = !it.isChecked }
            R.id.btn_wednesday -> mCheckBoxList[2]?.let { it.isChecked = !it.isChecked }
            R.id.btn_thursday -> mCheckBoxList[3]?.let { it.isChecked = !it.isChecked }
            R.id.btn_friday -> mCheckBoxList[4]?.let { it.isChecked = !it.isChecked }
            R.id.btn_saturday -> mCheckBoxList[5]?.let { it.isChecked = !it.isChecked }
            R.id.btn_sunday -> mCheckBoxList[6]?.let { it.isChecked = !it.isChecked }
        }
    }

    /**
     * Runs for user taps and also for programmatic isChecked changes from setData and
     * toggleSelectAll, so the select-all label stays in step either way.
     */
    private val dayCheckChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) buttonView.setButtonDrawable(R.drawable.icon_list_check)
            else buttonView.setButtonDrawable(android.R.color.transparent)
            updateSelectAllText()
        }

    override fun setView() {
        mTextViewList = arrayOf(
            findViewById(R.id.tv_exec_monday),
            findViewById(R.id.tv_exec_tuesday),
            findViewById(R.id.tv_exec_wednesday),
            findViewById(R.id.tv_exec_thursday),
            findViewById(R.id.tv_exec_friday),
            findViewById(R.id.tv_exec_saturday),
            findViewById(R.id.tv_exec_sunday),
        )

        mCheckBoxList = arrayOf(
            findViewById(R.id.chk_monday),
            findViewById(R.id.chk_tuesday),
            findViewById(R.id.chk_wednesday),
            findViewById(R.id.chk_thursday),
            findViewById(R.id.chk_friday),
            findViewById(R.id.chk_saturday),
            findViewById(R.id.chk_sunday),
        )
        mCheckBoxList.forEach { it?.setOnCheckedChangeListener(dayCheckChangeListener) }

        selectAllText = findViewById<TextView>(R.id.btn_select_all)?.apply {
            setOnClickListener(dayClickListener)
        }
        findViewById<View>(R.id.btn_monday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_tuesday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_wednesday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_thursday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_friday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_saturday)?.setOnClickListener(dayClickListener)
        findViewById<View>(R.id.btn_sunday)?.setOnClickListener(dayClickListener)

        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onCancelClick(it) }
        findViewById<View>(R.id.btn_confirm)?.setOnClickListener { onConfirmClick(it) }
    }

    /**
     * Works in two passes: saved schedules from preferences first mark their day labels with the
     * exercise mode, then the incoming selection is copied onto the boxes.
     */
    override fun setData() {
        val exerciseSchedules =
            bandManager.convertAlarmScheduleHashSetToList(PreferencesUtil.getExerciseSchedule(context))
        exerciseSchedules.forEach { scheduleInfo ->
            // Alarm number 1 is Sunday (last UI column); the others start at Monday with number 2
            val index = if (scheduleInfo.alarmNum == 1) 6 else scheduleInfo.alarmNum - 2
            // For example, alarmNum 4 yields index 2, so the Wednesday label shows that schedule's
            // mode name.
            mTextViewList[index]?.text = ExerciseUtil.convertExerciseModeToString(context,
                ExerciseUtil.getExerciseCode(scheduleInfo.mode))
            mTextViewList[index]?.visibility = View.VISIBLE
        }

        mSelectedDays.indices.forEach {
            // mSelectedDays is indexed in calendar order; DateUtil maps each index to its UI
            // column.
            mCheckBoxList[DateUtil.getCalendarIndexToUIIndex(it)]?.isChecked = mSelectedDays[it]
        }
    }

    override fun getContentViewResId(): Int {
        return R.layout.dialog_bottom_schedule_day_of_week
    }

    /**
     * If the label currently reads the deselect-all string, every box is cleared; otherwise every
     * box is checked. Any exception is swallowed.
     */
    private fun toggleSelectAll() {
        try {
            val selectAll =
                context.getString(R.string.dialog_week_of_day_deselect_all) == selectAllText?.text.toString()
            if (selectAll) {
                mCheckBoxList.forEach { it?.isChecked = false }
            } else
                mCheckBoxList.forEach { it?.isChecked = true }
        } catch (_: Exception) {
        }
    }

    private fun updateSelectAllText() {
        // Missing boxes count as checked, so with all seven present and ticked the label switches
        // to the deselect-all string.
        val isAllCheck = mCheckBoxList.all { it == null || it.isChecked }
        if (isAllCheck) selectAllText?.setText(R.string.dialog_week_of_day_deselect_all)
        else selectAllText?.setText(R.string.dialog_week_of_day_select_all)
    }

    /**
     * With no callback the dialog just closes. Otherwise selectedDays is filled in calendar order
     * from the UI boxes, isCheck records any tick, and isCheckDup records any tick on a day whose
     * label is visible.
     */
    private fun confirmSelection() {
        if (onConfirm != null) {
            val selectedDays = BooleanArray(mCheckBoxList.size)
            var isCheckDup = false
            var isCheck = false
            mCheckBoxList.forEachIndexed { index, checkBox ->
                val checked = checkBox?.isChecked ?: false
                if (checked) {
                    isCheck = true
                    if (mTextViewList[index]?.visibility == View.VISIBLE) {
                        isCheckDup = true
                    }
                }
                selectedDays[DateUtil.getUIIndexToCalendarIndex(index)] = checked
            }

            // Duplicate path: a confirmation dialog is shown on the base context, and onConfirm
            // runs only when its right button is pressed, while this picker is dismissed at once
            // either way.
            if (isCheckDup) {
                // Requires this dialog's context to be a ContextThemeWrapper with a non-null base
                // context, or this line throws.
                val baseContext = (context as ContextThemeWrapper).baseContext!!
                baseContext.let {
                    val btnMsg = it.getString(R.string.common_dialog_btn_msg05)
                    val title = it.getString(R.string.common_dialog_btn_msg01)
                    val desc = it.getString(R.string.dialog_err_dup_msg)

                    val dialog = CommonDialog(it, btnMsg, title, desc,
                        object : IDialogButtonListener() {
                            override fun onRightClick() {
                                super.onRightClick()
                                onConfirm.invoke(selectedDays)
                            }
                        })
                    dialog.setTitle(it.getString(R.string.dialog_err_dup_title))
                    dialog.show()
                }
            } else {
                // With nothing ticked, a toast is shown and the early return keeps the picker
                // open.
                if (!isCheck) {
                    ToastUtil.toast(context, R.string.setting_wearable_schedule_day_of_week_error)
                    return
                } else onConfirm.invoke(selectedDays)
            }
        }
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        confirmSelection()
    }
}
