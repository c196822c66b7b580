/*
 * Lets the user choose a band calorie goal with a seek bar and plus/minus buttons, then sends it
 * to the wearable and stores it in preferences. initView wires the listeners and loads the stored
 * goal into the seek bar. Each progress change compares the shown value with goalCalorie to set
 * goalSaved and the save button's state. Saving sends the new goal with the stored step goal
 * through wearableManager, and the callback persists it on success. While goalSaved is false,
 * canBack blocks leaving and offers a confirmation dialog.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import care.shp.R
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener

class BandSettingGoalCalorieFragment : WearableBaseFragment() {

    /**
     * Last goal known to be saved, and the baseline the seek bar is compared with to detect
     * unsaved changes; loadGoalCalorie replaces the 500 default.
     */
    private var goalCalorie = 500

    companion object {
        /**
         * [BandSettingGoalCalorieFragment] instance
         */
        fun newInstance() = BandSettingGoalCalorieFragment()

    }

    lateinit var mTvCalorie: TextView
    lateinit var mSeekBar: SeekBar
    lateinit var mBtnSave: TextView

    /**
     * True when the seek bar matches goalCalorie; canBack reads it to decide whether leaving needs
     * confirmation.
     */
    var goalSaved = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_band_settings_goal_calorie, container, false)
            .apply {
                initView(this)
            }
    }

    override fun onResume() {
        super.onResume()
        settingActivity?.run {
            setTitle(getString(R.string.setting_wearable_goal_calorie_title))
            setActionBarUnderLine(false)
        }
    }

    private fun initView(view: View) {
        with(view) {
            mTvCalorie = findViewById(R.id.tv_goal_calorie)

            mSeekBar = findViewById<SeekBar>(R.id.seek_cal).apply {
                setOnSeekBarChangeListener(seekBarListener)
            }
            findViewById<View>(R.id.btn_cal_minus).setOnClickListener(clickListener)
            findViewById<View>(R.id.btn_cal_plus).setOnClickListener(clickListener)

            // save button
            mBtnSave = findViewById(R.id.button_save)
            mBtnSave.setOnClickListener(clickListener)

            // Setting the seek bar's progress can fire onProgressChanged, which uses mTvCalorie
            // and mBtnSave, so this call comes after both are assigned.
            loadGoalCalorie()
        }
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
            var displayValue = value
            if (fromUser) {
                // snap user input to steps of 10, never below 10
                displayValue = (value / 10) * 10
                if (displayValue == 0) {
                    displayValue = 10
                }
                // Setting progress here re-enters this listener with fromUser false, so the
                // snapped value is shown and compared without being snapped again.
                seekBar.progress = displayValue
            }
            mTvCalorie.text = "$displayValue"
            // Example: with goalCalorie 500, a value of 510 makes goalSaved false and enables the
            // save button, and moving back to 500 disables it again.
            goalSaved = goalCalorie == displayValue
            updateSaveButton(!goalSaved)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    private fun loadGoalCalorie() {
        goalCalorie = PreferencesUtil.getBandGoalCalorie(requireActivity())
        mSeekBar.progress = goalCalorie
    }

    private fun updateSaveButton(enable: Boolean) {
        if (enable) {
            mBtnSave.setTextColor(Color.WHITE)
            mBtnSave.setBackgroundResource(R.drawable.background_btn_cyan)
            mBtnSave.isEnabled = true
            mBtnSave.isClickable = true
        } else {
            mBtnSave.setTextColor(resources.getColor(R.color.color_898989, null))
            mBtnSave.setBackgroundResource(R.drawable.background_btn_gray800)
            mBtnSave.isEnabled = false
            mBtnSave.isClickable = false
        }
    }

    private val clickListener = View.OnClickListener { view ->
        onButtonClick(view)
    }

    /**
     * Returns true only when nothing is pending. Otherwise it posts the dialog to the main looper
     * and returns false, so the caller stays on this screen.
     */
    override fun canBack(): Boolean {
        if (goalSaved) {
            return true
        } else {
            Handler(Looper.getMainLooper()).post {
                showExitDialog()
            }
        }

        return false
    }

    /**
     * Moves the seek bar by inc, clamped to the range 0 to max, and does nothing if it is already
     * at that bound. Example: progress 995, max 1000, inc +10 gives 1000.
     */
    fun adjustProgress(inc: Int) {
        var progress = inc
        if (inc > 0) {
            if (mSeekBar.progress >= mSeekBar.max) {
                return
            }
            progress += mSeekBar.progress
            if (progress >= mSeekBar.max) {
                progress = mSeekBar.max
            }
        } else if (inc < 0) {
            if (mSeekBar.progress <= 0) {
                return
            }
            progress += mSeekBar.progress
            if (progress <= 0) {
                progress = 0
            }
        }
        mSeekBar.progress = progress
    }

    private fun onButtonClick(v: View) {
        when (v.id) {
            R.id.btn_cal_minus -> adjustProgress(-10)
            R.id.btn_cal_plus -> adjustProgress(+10)
            R.id.button_save -> saveGoalCalorie()
        }
    }

    /**
     * Compares against the stored preference rather than goalCalorie, so an unchanged value sends
     * nothing. goalCalorie and goalSaved are set before the device replies, so leaving the screen
     * is allowed while the request is pending.
     */
    fun saveGoalCalorie() {
        val currentGoalCalorie = PreferencesUtil.getBandGoalCalorie(requireActivity())
        val newCalorieProgress = mSeekBar.progress
        if (currentGoalCalorie != newCalorieProgress) {
            // The stored step goal is sent unchanged, because the device call takes both goals
            // together.
            val stepProgress = PreferencesUtil.getGoalStepCount(requireActivity())
            // Captured now so the callback can still write the preference after the fragment is
            // detached, when requireActivity would throw.
            val hostActivity = requireActivity()
            goalCalorie = newCalorieProgress
            goalSaved = true
            val wearableManager = wearableManager
            wearableManager.setUrbanGoalValue(
                stepProgress,
                newCalorieProgress
            ) { errCode, data ->
                if (isAdded) {
                    onGoalSaveResult(newCalorieProgress, errCode, data)
                } else if (errCode == 0) {
                    PreferencesUtil.setBandGoalCalorie(hostActivity, newCalorieProgress)
                }
            }
        }
    }

    /**
     * On success, stores the goal, shows a success toast and leaves the screen. On failure,
     * restores goalCalorie from preferences and rechecks it against the seek bar, so the save
     * button is enabled again if the value still differs.
     */
    private fun onGoalSaveResult(progress: Int, errCode: Int, data: Any?) {
        if (errCode == 0) {
            PreferencesUtil.setBandGoalCalorie(requireActivity(), progress)
            settingActivity?.run {
                showToastBandCallback(true)
                onHandleBackPressed()
            }
        } else {
            goalCalorie = PreferencesUtil.getBandGoalCalorie(requireActivity())
            goalSaved = goalCalorie == mSeekBar.progress
            updateSaveButton(!goalSaved)
            settingActivity?.showToastBandCallback(false)
        }
    }

    private fun showExitDialog() {
        val dialog = CommonDialog(
            requireActivity(),
            getString(R.string.common_dialog_btn_msg05),
            getString(R.string.common_dialog_btn_msg01),
            getString(R.string.setting_wearable_dialog_msg_data_changed),
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    super.onRightClick()
                    // Marked as saved before going back, so a later canBack check returns true
                    // instead of showing this dialog again.
                    goalSaved = true
                    settingActivity?.onHandleBackPressed()
                }
            }
        )
        dialog.setTitle(getString(R.string.setting_wearable_goal_calorie_title))
        dialog.show()
    }
}
