/*
 * Lets the user choose which exercise figures are spoken (time, distance, current speed,
 * pace-style speed, calories) and how often, then stores the choice. setView wraps each row layout
 * in a SettingViewItem kept in settingItems, fills the child switches and interval label from the
 * saved model, and restores the master switch after a delay. Every switch reports to one shared
 * observer: the master switch shows or hides the child block, and unchecking the last child turns
 * the master off. saveSettings writes the master flag and the model as JSON, then closes the
 * screen.
 */
package care.shp.services.dashboard.menu.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.AppUtil
import care.shp.model.data.ExerciseVoiceAlarmModel

class ExerciseVoiceSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Keyed by row layout id, not switch id; findSwitch and isSwitchChecked give null or false for
     * any id not registered here.
     */
    private val settingItems: HashMap<Int, SettingViewItem> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exercise_voice_setting_activity)

        // Seconds, indexed by the dialog's list position, so order and length must match
        // R.array.list_guide_time.
        guideInterval = arrayListOf(60, 300, 600, 1800)
        setView()
    }

    private fun setView() {
        initActionBar(false, getString(R.string.setting_fitness_voice))
        // isChild false keeps the master row out of the "any child still checked" scan in the
        // observer.
        addSettingItem(R.id.ll_voice_guide, false)
        addSettingItem(R.id.ll_exercise_time, true)
        addSettingItem(R.id.ll_exercise_distance, true)
        addSettingItem(R.id.ll_current_speed, true)
        addSettingItem(R.id.ll_exercise_speed, true)
        addSettingItem(R.id.ll_consumed_calorie, true)

        findViewById<View>(R.id.button_save).setOnClickListener(this)
        tvGuideTime = findViewById(R.id.tv_guide_time)
        guideIntervalLayout = findViewById<FrameLayout>(R.id.fl_guide_interval).apply {
            setOnClickListener(this@ExerciseVoiceSettingActivity)
        }

        ExerciseUtil.getExerciseVoiceAlarm(this).apply {
            findSwitch(R.id.ll_exercise_time)?.isChecked = exerciseTime
            findSwitch(R.id.ll_exercise_distance)?.isChecked = exerciseDistance
            findSwitch(R.id.ll_current_speed)?.isChecked = currentSpeed
            findSwitch(R.id.ll_exercise_speed)?.isChecked = exerciseSpeed
            findSwitch(R.id.ll_consumed_calorie)?.isChecked = consumedCalorie

            // Zero means no stored interval: fall back to 60 seconds and a fixed label. Otherwise
            // a stored 600 shows as "10" plus the minute unit.
            if (exerciseGuideInterval != 0) {
                intervalSeconds = exerciseGuideInterval
                val guideTime = String.format(AppUtil.locale, "%d%s", intervalSeconds / 60, getString(R.string.common_unit_minute))
                tvGuideTime.text = guideTime
            } else {
                intervalSeconds = 60
                tvGuideTime.text = getString(R.string.default_one_minutes)
            }
        }

        // The master state comes from its own preference, not the model, and is applied later on
        // the main thread, after the child switches are set.
        Handler(Looper.getMainLooper()).postDelayed({ restoreVoiceGuide() }, 250)
    }

    fun addSettingItem(res: Int, isChild: Boolean) {
        settingItems[res] = SettingViewItem(res, isChild)
    }

    fun findSwitch(res: Int): CustomSwitch? {
        return settingItems[res]?.customSwitch
    }

    fun isSwitchChecked(res: Int): Boolean {
        return findSwitch(res)?.isChecked ?: false
    }

    private val switchObserver = object : CustomSwitch.CustomSwitchObserver {
        override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
            // The master switch is matched by its own view id; any other switch reaches its row
            // through the tag set in SettingViewItem.
            when (switchView.id) {
                R.id.cs_voice_guide -> {
                    settingItems[R.id.ll_voice_guide]?.layout?.isSelected = isChecked
                    setVoiceGuideChildVisible(isChecked)
                }
                else -> {
                    (switchView.tag as SettingViewItem).setSelect(isChecked)
                    // turn the voice guide off once no child option is checked
                    settingItems.values.iterator().apply {
                        // Returns from the callback as soon as one child is checked, e.g. turning
                        // calories off while distance is on leaves the master on.
                        while (hasNext()) {
                            with(next()) {
                                if (isChild && customSwitch.isChecked) {
                                    return
                                }
                            }
                        }
                    }

                    // Only reached when no child switch is checked.
                    Handler(Looper.getMainLooper()).postDelayed({ uncheckVoiceGuide() }, 200)
                }
            }
        }
    }

    fun setVoiceGuideChildVisible(isCheck: Boolean) {
        findViewById<View>(R.id.ll_voice_guide_child).visibility = if (isCheck)  View.VISIBLE else View.GONE
    }

    private fun uncheckVoiceGuide() {
        findSwitch(R.id.ll_voice_guide)?.isChecked = false
    }

    private fun restoreVoiceGuide() {
        findSwitch(R.id.ll_voice_guide)?.isChecked = PreferencesUtil.getIsVoiceGuideSetting(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_save -> saveSettings()

            // Taps on the interval row are ignored while the master switch is off.
            R.id.fl_guide_interval -> {
                val item = settingItems[R.id.ll_voice_guide]
                if (item?.customSwitch?.isChecked == true) {
                    showGuideIntervalDialog()
                }
            }
        }
    }

    fun saveSettings() {
        // Argument order must match the fields read back in setView: time, distance, current
        // speed, speed, calories, interval.
        PreferencesUtil.setIsVoiceGuideSetting(this, findSwitch(R.id.ll_voice_guide)?.isChecked ?: false)
        ExerciseVoiceAlarmModel(
            isSwitchChecked(R.id.ll_exercise_time),
            isSwitchChecked(R.id.ll_exercise_distance),
            isSwitchChecked(R.id.ll_current_speed),
            isSwitchChecked(R.id.ll_exercise_speed),
            isSwitchChecked(R.id.ll_consumed_calorie),
            intervalSeconds
        ).run {
            PreferencesUtil.setExerciseVoiceAlarmModel(this@ExerciseVoiceSettingActivity, SHPApplication.instance.gson.toJson(this))
        }

        finish()
    }

    fun showGuideIntervalDialog() {
        // Labels only; the chosen position picks the seconds value from guideInterval.
        val guideTimes = ArrayList(listOf(*resources.getStringArray(R.array.list_guide_time)))
        val title = getString(R.string.common_dialog_btn_msg05)
        val subTitle = getString(R.string.setting_fitness_guide_time)
        val listener = object : IListClickCallback {
            override fun onItemClicked(position: Int) {
                // Position 3 gives 1800 seconds, shown as "30" plus the minute unit.
                intervalSeconds = guideInterval[position];
                tvGuideTime.text = String.format(AppUtil.locale, "%d%s", intervalSeconds / 60, getString(R.string.common_unit_minute))
            }
        }

        val dialog: Dialog = CommonListDialog(this, false, title, subTitle, guideTimes, listener)
        // When the activity is not in the foreground the dialog is built but never shown.
        if (AppUtil.isForegroundActivity(this)) {
            dialog.show()
        }
    }

    /**
     * Seconds; 60 until setView or the dialog sets it, and saved as-is.
     */
    private var intervalSeconds: Int = 60

    /**
     * The row layout must hold the switch as its second child (index 1), or the cast fails. init
     * attaches the shared observer and puts this item in the switch tag so the observer can reach
     * the row layout.
     */
    inner class SettingViewItem(res: Int, var isChild: Boolean) {
        var layout: RelativeLayout = findViewById(res)
        var customSwitch: CustomSwitch = layout.getChildAt(1) as CustomSwitch

        init {
            customSwitch.addSwitchObserver(switchObserver)
            customSwitch.tag = this
        }

        public fun setSelect(isSelect: Boolean) {
            layout.isSelected = isSelect
        }
    }

    private lateinit var tvGuideTime: TextView
    private lateinit var guideIntervalLayout: FrameLayout
    private lateinit var guideInterval: List<Int>
}
