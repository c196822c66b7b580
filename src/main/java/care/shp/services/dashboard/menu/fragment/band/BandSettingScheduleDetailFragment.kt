/*
 * Edits one weekly exercise alarm for the band. The chosen weekdays, exercise mode, start time in
 * minutes since midnight and an exercise duration index are kept in fields, seeded from an
 * optional AlarmItem300 passed to the constructor. Each picker dialog writes its value back,
 * clears isSaved when the value changed and calls refreshViews to redraw every label. Saving
 * merges the selection with the schedule stored in preferences and sends the whole list to the
 * band; only a success reply stores the list and closes the screen with an "add_schedule" result.
 * While isSaved is false, canBack holds back navigation and asks the user first.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView

import care.shp.R
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.ITimePickerListener
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.menu.customview.ScheduleDayOfWeekPickerBottomDialog
import care.shp.services.dashboard.menu.customview.ScheduleExecTimePickerBottomDialog
import care.shp.services.dashboard.menu.customview.ScheduleExercisePickerBottomDialog
import care.shp.services.dashboard.menu.customview.ScheduleStartTimePickerBottomDialog

import com.alronor.wearable.band.sdk.core.item.AlarmItem300

class BandSettingScheduleDetailFragment(
    private var alarmItem: AlarmItem300? = null,
    private val isEdited: Boolean = false,
) : WearableBaseFragment() {

    private val bandManager: SHPBandManager = wearableManager as SHPBandManager
    /**
     * Indexed by calendar day from 0 to 6; DateUtil converts between these indices and the band's
     * alarm numbers in both directions.
     */
    private var dayOfWeekSelection = BooleanArray(7) { false }
    private lateinit var dayOfWeekView: TextView
    private lateinit var exerciseModeView: TextView
    /**
     * This code is shown until a mode is picked; an existing item's mode replaces it only when
     * that item is enabled.
     */
    private var exerciseMode = "EH0000"
    private lateinit var startTimeView: TextView
    /**
     * Minutes since midnight, so 8 * 60 = 480 reads as 08:00; the value is split into hour and
     * minute for the picker.
     */
    private var startTime = 0
    private lateinit var exerciseTimeView: TextView
    /**
     * Not minutes itself but a band index, which ExerciseUtil maps to a number of minutes.
     */
    private var exerciseTime = 0
    private lateinit var endTimeView: TextView
    private lateinit var saveButton: TextView
    /**
     * Starts true so that leaving an untouched screen needs no confirmation; any picker that
     * changes a value sets it to false.
     */
    private var isSaved = true

    init {
        alarmItem?.run {

            // Only the single day of the given item is preselected, found by converting its band
            // alarm number to a calendar index.
            dayOfWeekSelection[DateUtil.getBand3IndexToCalendarIndex(alarmNum)] = true
            if (alarmEnable != 0) {
                this@BandSettingScheduleDetailFragment.exerciseMode =
                    ExerciseUtil.getExerciseCode(mode)
            }
            this@BandSettingScheduleDetailFragment.startTime = alarmTime
            // The item's endTime is taken as the exercise duration index, not as a clock time.
            this@BandSettingScheduleDetailFragment.exerciseTime = endTime

            // default start time 08:00
            if (this@BandSettingScheduleDetailFragment.startTime == 0) {
                this@BandSettingScheduleDetailFragment.startTime = 8 * 60
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_band_settings_schedule_detail,
            container,
            false
        )

        initView(view)

        return view
    }

    /**
     * Returning false blocks the back action; the dialog is posted rather than shown directly so
     * that it appears after the current back handling finishes.
     */
    override fun canBack(): Boolean {
        return if (isSaved) {
            true
        } else {
            Handler(Looper.getMainLooper()).post {
                showUnsavedDialog()
            }

            false
        }
    }

    override fun onResume() {
        super.onResume()

        settingActivity?.let {
            it.setTitle(getString(R.string.setting_wearable_schedule_title))
            it.setActionBarUnderLine(false)
        }
    }

    private fun initView(layout: View) {
        dayOfWeekView = layout.findViewById(R.id.tv_day_of_week)
        exerciseModeView = layout.findViewById(R.id.tv_exercise_mode)
        startTimeView = layout.findViewById(R.id.tv_start_time)
        exerciseTimeView = layout.findViewById(R.id.tv_exercise_time)
        endTimeView = layout.findViewById(R.id.tv_end_time)

        layout.findViewById<View>(R.id.btn_day_of_week).setOnClickListener(clickListener)
        layout.findViewById<View>(R.id.btn_exercise_mode).setOnClickListener(clickListener)
        layout.findViewById<View>(R.id.btn_start_time).setOnClickListener(clickListener)
        layout.findViewById<View>(R.id.btn_exercise_time).setOnClickListener(clickListener)

        saveButton = layout.findViewById(R.id.button_save)
        saveButton.setOnClickListener(clickListener)

        // Runs only after every lateinit view above is assigned, since refreshViews writes to all
        // of them.
        refreshViews()
    }

    private val clickListener = OnClickListener { handleClick(it) }

    private fun handleClick(view: View) {
        when (view.id) {
            R.id.btn_day_of_week -> {
                context?.let {
                    ScheduleDayOfWeekPickerBottomDialog(
                        it,
                        dayOfWeekSelection.copyOf()
                    ) { result ->
                        if (!result.contentEquals(dayOfWeekSelection)) isSaved = false
                        dayOfWeekSelection = result
                        refreshViews()
                    }.show()
                }
            }
            R.id.btn_exercise_mode -> {
                context?.let {
                    ScheduleExercisePickerBottomDialog(
                        it,
                        exerciseMode,
                        object :
                            ScheduleExercisePickerBottomDialog.ExercisePickerListener {
                            override fun onConfirm(mode: String) {
                                if (mode != exerciseMode) isSaved = false
                                exerciseMode = mode
                                refreshViews()
                            }
                        }).show()
                }
            }
            R.id.btn_start_time -> {
                context?.let {
                    ScheduleStartTimePickerBottomDialog(
                        it,
                        startTime / 60,
                        startTime % 60,
                        object : ITimePickerListener {
                            override fun getDate(time: Long) {
                                // The returned value becomes startTime directly, in the same
                                // minutes-since-midnight form, after being compared as a Long.
                                if (startTime.toLong() != time) isSaved = false
                                startTime = time.toInt()
                                refreshViews()
                            }
                        }).show()
                }
            }
            R.id.btn_exercise_time -> {
                context?.let {
                    ScheduleExecTimePickerBottomDialog(
                        it,
                        exerciseTime,
                        object :
                            ScheduleExecTimePickerBottomDialog.ExecTimePickerListener {
                            override fun onConfirm(duration: Int, text: String) {
                                if (exerciseTime != duration) isSaved = false
                                exerciseTime = duration
                                refreshViews()
                            }
                        }).show()
                }
            }
            R.id.button_save -> {
                saveSchedule()
            }
        }
    }

    private fun showUnsavedDialog() {
        val dialog = CommonDialog(
            requireActivity(),
            getString(R.string.common_dialog_btn_msg05),
            getString(R.string.common_dialog_btn_msg01),
            getString(R.string.setting_wearable_dialog_msg_data_changed),
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    super.onRightClick()
                    // Marking the screen saved before the back call lets canBack pass, so the
                    // edits are dropped and the screen closes.
                    isSaved = true

                    settingActivity?.run {
                        onHandleBackPressed()
                    }
                }
            })
        dialog.setTitle(getString(R.string.setting_wearable_schedule_title))
        dialog.show()
    }

    private fun refreshViews() {
        dayOfWeekView.text = getDayOfWeekText()
        exerciseModeView.text = ExerciseUtil.convertExerciseModeToString(
            requireContext(),
            exerciseMode
        )
        startTimeView.text = WearableManager.convertTimeToText(startTime)
        exerciseTimeView.text = formatExerciseTime(exerciseTime)
        // End time is the start plus the minutes behind the duration index. For example, a start
        // of 480 and an index mapping to 30 minutes gives convertTimeToText(510).
        endTimeView.text = getString(
            R.string.setting_wearable_schedule_end_time_format,
            WearableManager.convertTimeToText(
                startTime + ExerciseUtil.getExerciseEndTimeFromDWBIndex(exerciseTime)
            )
        )

        saveButton.isEnabled = true
        saveButton.isClickable = true
    }

    /**
     * Each selected day's label is followed by a space, so the text ends with a space, and it is
     * empty when no day is picked.
     */
    private fun getDayOfWeekText(): String {
        var result = ""
        for (i in dayOfWeekSelection.indices) {
            if (dayOfWeekSelection[i]) {
                result += "${DateUtil.DAY_OF_WEEK_TEXT[i]} "
            }
        }

        return result
    }

    /**
     * For an index mapping to 90 minutes this gives the hour part for 1 followed by the minute
     * part for 30. An exact hour omits the minute part, a value under an hour starts with a space,
     * and 0 gives an empty string.
     */
    private fun formatExerciseTime(bandValue: Int): String {
        val time = ExerciseUtil.getExerciseEndTimeFromDWBIndex(bandValue)
        val hour = time / 60
        val minute = time % 60

        var result = ""
        if (hour > 0) result += "${hour}시간"
        if (minute > 0) result += " ${minute}분"

        return result
    }

    private fun saveSchedule() {
        try {
            val newItemList = ArrayList<AlarmItem300>()
            val currentList = bandManager.convertAlarmScheduleHashSetToList(
                PreferencesUtil.getExerciseSchedule(
                    requireActivity()
                )
            )
            // Builds at most one item per weekday. Selected days get a fresh enabled item with the
            // current mode, start time and duration index, and unselected days carry over whatever
            // is stored. Days with neither are left out.
            for (index in dayOfWeekSelection.indices) {
                val alarmNum = DateUtil.getCalendarIndexToBand3Index(index)
                if (!dayOfWeekSelection[index]) {
                    // keep the existing schedule of an unselected day
                    val item = currentList.find { it.alarmNum == alarmNum }
                    item?.let { newItemList.add(it) }
                } else {
                    val newItem = AlarmItem300(
                        alarmNum,
                        1,
                        ExerciseUtil.getExerciseModeState(exerciseMode),
                        startTime,
                        exerciseTime
                    )
                    newItemList.add(newItem)
                }
            }

            // The reply is posted to the main looper before any UI work, and it is dropped if the
            // fragment is no longer added.
            wearableManager.setAlarmList(3, ArrayList(newItemList)) { result, o ->
                Handler(Looper.getMainLooper()).post {
                    if (isAdded) onAlarmSetResult(newItemList, result, o)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun onAlarmSetResult(list: ArrayList<AlarmItem300>, result: Int, o: Any?) {
        DeLog.band(">>> [Response] >>> [setAlarmExerciseTime result] = ${DeLog.bandResult(result)}")
        DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

        // Preferences are updated only after the band accepts the list, so a failed write leaves
        // both the stored schedule and the unsaved state unchanged.
        if (result == 0) {
            // Set before closeWithResult so that the back press it triggers passes canBack without
            // the unsaved dialog.
            isSaved = true
            settingActivity?.run {
                showToastBandCallback(true)
            }
            PreferencesUtil.setExerciseSchedule(
                requireActivity(),
                bandManager.convertAlarmScheduleListToHashSet(list)
            )
            closeWithResult()
        } else {
            settingActivity?.run {
                showToastBandCallback(false)
            }
        }
    }

    private fun closeWithResult() {
        // The empty bundle under "add_schedule" only signals that a save happened; a listener
        // registered on the parent fragment manager receives it.
        parentFragmentManager.setFragmentResult("add_schedule", Bundle())

        settingActivity?.run {
            onHandleBackPressed()
        }
    }
}
