/*
 * Shows and edits the settings of a paired band: the top area shows values read from
 * PreferencesUtil, and the buttons either open detail fragments through the hosting
 * SettingWearableActivity or send a new value to the band through bandManager. Each change that
 * goes to the band reports back through an OnCompleteListener, where a result of 0 means success
 * and triggers a toast and, in most cases, a saved value and a redraw. Redraws are posted to the
 * main looper, so band callbacks and onResume both reach the views the same way. The display
 * orientation is kept in the companion object, set before the band is asked and rolled back if it
 * refuses.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import care.shp.R
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonListDialog
import care.shp.dialog.CommonTimePickerDialog
import care.shp.interfaces.IListClickCallback
import care.shp.interfaces.ITimePickerListener
import care.shp.library.network.BaseModel
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.ProfileModel
import care.shp.services.dashboard.menu.activity.SettingWearableActivity
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener
import java.util.concurrent.TimeUnit

class BandSettingFragment : WearableBaseFragment() {
    /**
     * Evaluated when the fragment object is constructed, so wearableManager must already be an
     * SHPBandManager at that point or the cast throws.
     */
    private val bandManager: SHPBandManager = wearableManager as SHPBandManager

    /**
     * All these view references are assigned in initView, which onCreateView calls, so they must
     * not be read before the view exists.
     */
    private lateinit var mTvBandName: TextView
    private lateinit var mTvLastSync: TextView
    private lateinit var mTvGoalCalorie: TextView
    private lateinit var mTvHrmPeriod: TextView
    private lateinit var mTvSleepStart: TextView
    private lateinit var mTvSleepEnd: TextView
    private lateinit var mTvSleepTotal: TextView
    /**
     * The two radio indicators for display orientation; only their background drawable changes, in
     * updateOrientationRadios.
     */
    private lateinit var mChkOri1: View
    private lateinit var mChkOri2: View


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_band_settings, container, false)
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The hosting activity may be absent, so the title bar is only set up when one is present,
        // while the refresh is posted either way.
        var setting: SettingWearableActivity?
        setting = settingActivity
        if (setting != null) {
            setting.setTitle(getString(R.string.setting_wearable_title))
            setting.setActionBarUnderLine(false)
            setting.setActionRightButton(this)
        }
        refreshViewsDeferred()
    }


    /**
     * Wires every button to one of two shared listeners, binds the status text views, then shows
     * or hides the rows based on the stored band version.
     */
    private fun initView(view: View) {
        /** 하단버튼 */
        view.findViewById<View>(R.id.btn_band_detail).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_goal_calorie).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_favorite_exec).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_schedule).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_core).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_hrm_period).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_sleep_start).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_sleep_end).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_notification).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_display).setOnClickListener(clickListener)

        /** 상단 상태값 */
        mTvBandName = view.findViewById(R.id.tv_band_nickname)
        mTvLastSync = view.findViewById(R.id.tv_band_sync_time)
        mTvGoalCalorie = view.findViewById(R.id.tv_goal_calorie)
        mTvHrmPeriod = view.findViewById(R.id.tv_hrm_period)
        mTvSleepStart = view.findViewById(R.id.tv_sleep_start)
        mTvSleepEnd = view.findViewById(R.id.tv_sleep_end)
        mTvSleepTotal = view.findViewById(R.id.tv_sleep_total)

        /** 표시방향 */
        val bandModelText: TextView = view.findViewById(R.id.tv_band_model)
        val oriText1: TextView = view.findViewById(R.id.tv_ori1)
        val oriText2: TextView = view.findViewById(R.id.tv_ori2)

        mChkOri1 = view.findViewById(R.id.chk_ori1)
        mChkOri2 = view.findViewById(R.id.chk_ori2)
        view.findViewById<View>(R.id.btn_ori1).setOnClickListener(oriClickListener)
        view.findViewById<View>(R.id.btn_ori2).setOnClickListener(oriClickListener)

        // Only this exact version code gets the reduced layout; every other value, including an
        // unset one, falls through to the full layout with all four extra rows visible.
        if ("C03102" == PreferencesUtil.getBandVersion(view.context)) {
            view.findViewById<View>(R.id.ic_band).setBackgroundResource(R.drawable.image_device_shp_band_2)
            bandModelText.setText(R.string.setting_accessory_shp_band_2)

            view.findViewById<View>(R.id.btn_goal_calorie).visibility = View.GONE
            view.findViewById<View>(R.id.btn_favorite_exec).visibility = View.GONE
            view.findViewById<View>(R.id.btn_schedule).visibility = View.GONE
            view.findViewById<View>(R.id.btn_display).visibility = View.GONE

            oriText1.setText(R.string.setting_wearable_show_horizontal)
            oriText2.setText(R.string.setting_wearable_show_vertical)
        } else {
            view.findViewById<View>(R.id.ic_band).setBackgroundResource(R.drawable.image_device_shp_band_3)
            bandModelText.setText(R.string.setting_accessory_shp_band_3)

            view.findViewById<View>(R.id.btn_goal_calorie).visibility = View.VISIBLE
            view.findViewById<View>(R.id.btn_favorite_exec).visibility = View.VISIBLE
            view.findViewById<View>(R.id.btn_schedule).visibility = View.VISIBLE
            view.findViewById<View>(R.id.btn_display).visibility = View.VISIBLE

            oriText1.setText(R.string.setting_wearable_show_basic)
            oriText2.setText(R.string.setting_wearable_show_watch)
        }
    }

    private val clickListener = View.OnClickListener { v ->
        onButtonClick(v)
    }

    /**
     * Most buttons only push another settings fragment by class name; the core, sleep and
     * heart-rate buttons instead run a check or open a dialog here.
     */
    private fun onButtonClick(view: View) {
        var activity: SettingWearableActivity?
        val id = view.id
        when (id) {
            R.id.btn_band_detail -> {
                activity = settingActivity
                activity?.addFragment(BandSettingDetailFragment::class.java.name)
            }
            R.id.btn_goal_calorie -> {
                activity = settingActivity
                activity?.addFragment(BandSettingGoalCalorieFragment::class.java.name)
            }
            R.id.btn_favorite_exec -> {
                activity = settingActivity
                activity?.addFragment(BandSettingFavoriteExecFragment::class.java.name)
            }
            R.id.btn_schedule -> {
                activity = settingActivity
                activity?.addFragment(BandSettingScheduleFragment::class.java.name)
            }
            R.id.btn_notification -> {
                activity = settingActivity
                activity?.addFragment(BandSettingNotifyFragment::class.java.name)
            }
            R.id.btn_display -> {
                activity = settingActivity
                activity?.addFragment(BandSettingDisplayFragment::class.java.name)
            }
            R.id.btn_core -> try {
                // Reads the profile cached by CommonUtil instead of asking the server, and only a
                // cfcUsrYn of exactly "Y" opens the fitness core screen; any other value or a
                // missing profile shows the alert.
                val profileModel: BaseModel<ProfileModel.RQ, ProfileModel.RS> = ProfileModel()
                profileModel.rs = CommonUtil.getProfile(context)
                val response: ProfileModel.RS? = profileModel.response
                if ("Y" == response?.profile?.cfcUsrYn) {
                    activity = settingActivity
                    activity?.addFragment(BandSettingFitnessCoreFragment::class.java.name)
                } else {
                    DialogUtil.showAlertDialog(
                        requireActivity(),
                        resources.getString(R.string.setting_wearable_no_register_fitness),
                        null
                    )
                }
            } catch (e: Exception) {
            }

            R.id.btn_sleep_start -> {
                // The current label text is passed so the picker opens on the time already shown,
                // which relies on refreshViews having filled it with formatTime output.
                callTimePicker(mTvSleepStart.text.toString(), true)
            }

            R.id.btn_sleep_end -> {
                callTimePicker(mTvSleepEnd.text.toString(), false)
            }

            R.id.btn_hrm_period -> callHrmPeriodDialog()
        }
    }

    /**
     * Offers a list of heart-rate measuring intervals and sends the chosen one to the band; the
     * label array and the value array are picked by the same version test, so a list position
     * indexes both and the two arrays must keep the same order and length.
     */
    fun callHrmPeriodDialog() {
        var exec_hrm_text: Array<String>
        if ("C03103" == PreferencesUtil.getBandVersion(
                requireActivity()
            )
        ) {
            exec_hrm_text = resources.getStringArray(R.array.general_hrm_string_band3)
        } else {
            exec_hrm_text = resources.getStringArray(R.array.general_hrm_string)
        }
        val context: Context? = context
        if (context != null) {
            CommonListDialog(
                context,
                true,
                resources.getString(R.string.common_dialog_btn_msg05),
                resources.getString(R.string.setting_wearable_exec_hrm_period),
                arrayListOf(*exec_hrm_text),
                object : IListClickCallback {
                    override fun onItemClicked(position: Int) {
                        // When the band is not connected, picking an item does nothing: nothing is
                        // sent, saved or shown.
                        if (PreferencesUtil.getBandConnected(context)) {
                            var hrm_time_value: IntArray
                            if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                                hrm_time_value =
                                    resources.getIntArray(R.array.general_hrm_time_band3)
                            } else {
                                hrm_time_value =
                                    resources.getIntArray(R.array.general_hrm_time)
                            }

                            // For example, picking position 2 sends hrm_time_value[2] to the band
                            // and, only if the band answers 0, saves that same value and redraws
                            // so the interval row shows it.
                            bandManager.setInterval(hrm_time_value[position],
                                OnCompleteListener { result, `object` ->
                                    DeLog.band(">>> [Response] >>> [setUrbanPPGInterval result] = " + DeLog.bandResult(
                                        result!!
                                    ))
                                    DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

                                    if (result == 0) {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(true)
                                        }

                                        PreferencesUtil.setUrbanPPGInterval(
                                            context,
                                            hrm_time_value[position]
                                        )
                                        refreshViewsDeferred()
                                    } else {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(false)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }).show()
        }
    }


    /**
     * Parses the shown time, opens a picker on it, and on a choice saves and sends either the
     * sleep start or the sleep end time depending on isSleepTime.
     */
    fun callTimePicker(timeText: String, isSleepTime: Boolean) {
        // The label is split on the same separator formatTime inserts, so the first part is the
        // hour and the second the minute, both parsed as integers.
        val time: Array<String> =
            timeText.split(getString(R.string.setting_wearable_time_separator).toRegex()).toTypedArray()

        val hour = time[0].toInt()
        val min = time[1].toInt()
        val fragmentActivity = activity
        // The picker is only shown while the activity is in the foreground; otherwise the tap is
        // ignored.
        if (fragmentActivity != null && AppUtil.isForegroundActivity(
                fragmentActivity
            )
        ) {
            CommonTimePickerDialog(
                requireActivity(),
                hour,
                min,
                getString(if (isSleepTime) R.string.setting_wearable_sleep_sleep_start else R.string.setting_wearable_sleep_sleep_end),
                object : ITimePickerListener {
                    override fun getDate(time: Long) {
                        if (isSleepTime) {
                            // The chosen time is saved before the band replies, so the stored
                            // value changes even when the band later reports a failure; only the
                            // toast reflects the result.
                            PreferencesUtil.setSleepModeStartTime(fragmentActivity, time)
                            bandManager.setSleepStartTime(
                                time,
                                OnCompleteListener { result, `object` ->
                                    DeLog.band(">>> [Response] >>> [setSleepStartTime result] = " + DeLog.bandResult(
                                        result!!
                                    ))
                                    DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

                                    if (result == 0) {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(true)
                                        }
                                    } else {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(false)
                                        }
                                    }
                                })
                        } else {
                            PreferencesUtil.setSleepModeEndTime(fragmentActivity, time)
                            bandManager.setSleepEndTime(
                                time,
                                OnCompleteListener { result, `object` ->
                                    DeLog.band(">>> [Response] >>> [setSleepEndTime result] = " + DeLog.bandResult(
                                        result!!
                                    ))
                                    DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

                                    if (result == 0) {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(true)
                                        }
                                    } else {
                                        val settingActivity = settingActivity
                                        if (settingActivity != null) {
                                            settingActivity.showToastBandCallback(false)
                                        }
                                    }
                                }
                            )
                        }
                        // Posted right after the send, without waiting for the band's answer, so
                        // the sleep rows and total show the saved preference at once.
                        refreshViewsDeferred()
                    }
                }).show()
        }
    }

    private val oriClickListener = View.OnClickListener { v -> onOrientationClick(v) }

    /**
     * Tapping the option that is already selected returns early, so no band call or toast happens
     * for a repeated tap.
     */
    private fun onOrientationClick(view: View) {
        val id = view.id
        when (id) {
            R.id.btn_ori1 -> {
                if (orientation == 0) return
                // The shared orientation is changed before the request so onOrientationCallback
                // sees the requested value and can save or undo it.
                orientation = 0
            }

            R.id.btn_ori2 -> {
                if (orientation == 1) return
                orientation = 1
            }
        }

        // Which band call is used depends on the manager's reported type, not on the stored band
        // version used elsewhere in this class.
        if ("C03103" == wearableManager.getType()) {
            bandManager.setHomeScreenMode(orientation, bandCallback)
        } else {
            bandManager.setDisplayOrientation(orientation, bandCallback)
        }
    }

    /**
     * One listener instance is reused for both orientation calls; it passes the result on
     * unchanged.
     */
    private val bandCallback =
        OnCompleteListener { result, `object` -> onOrientationCallback(result!!, `object`) }

    private fun onOrientationCallback(result: Int, object_: Any?) {
        if (result == 0) {
            val settingActivity = settingActivity
            if (settingActivity != null) {
                settingActivity.showToastBandCallback(true)
            }

            // The view's context stays usable even if the reply arrives after the fragment has
            // been detached.
            PreferencesUtil.setBandDisplayOrientation(mChkOri1.context.applicationContext, orientation)
            // The radios are only repainted on success; on failure they were never changed, so
            // they keep showing the old choice.
            updateOrientationRadiosDeferred()
        } else {
            // revert to the previous orientation when the band rejects the change
            orientation =
                if (orientation == 0) 1 else 0
            val settingActivity = settingActivity
            if (settingActivity != null) {
                settingActivity.showToastBandCallback(false)
            }
        }
    }

    private fun updateOrientationRadios() {
        // Any value other than 0 lights the second radio, so an unexpected stored value still
        // shows one option as selected.
        if (orientation == 0) {
            mChkOri1.setBackgroundResource(R.drawable.button_radio_on)
            mChkOri2.setBackgroundResource(R.drawable.button_radio_off)
        } else {
            mChkOri1.setBackgroundResource(R.drawable.button_radio_off)
            mChkOri2.setBackgroundResource(R.drawable.button_radio_on)
        }
    }

    /**
     * Posting to the main looper lets band callbacks, which may arrive on another thread, update
     * the views, and the refresh runs after the current message has finished.
     */
    private fun refreshViewsDeferred() {
        Handler(Looper.getMainLooper()).post { refreshViews() }
    }

    /**
     * Fills every status row from stored preferences rather than from the band, so it shows what
     * was last saved.
     */
    private fun refreshViews() {
        try {
            // Profile
            mTvBandName.text = PreferencesUtil.getDeviceName(requireActivity())
            mTvLastSync.text = DateUtil.format(
                PreferencesUtil.getBandSyncInfo(requireActivity()),
                "MM월 dd일 HH:mm 동기화됨"
            )

            // General
            mTvGoalCalorie.text =
                PreferencesUtil.getBandGoalCalorie(requireActivity()).toString()

            // The off label is shown only when both the version matches and the stored interval is
            // 0; for other versions an interval of 0 still goes through getGeneralModeTime.
            if ("C03103" == PreferencesUtil.getBandVersion(
                    requireActivity()
                ) && PreferencesUtil.getUrbanPPGInterval(requireActivity()) == 0
            ) {
                mTvHrmPeriod.text = getString(R.string.setting_wearable_ppg_off)
            } else {
                mTvHrmPeriod.text =
                    CommonUtil.getGeneralModeTime(requireActivity())
            }

            // Sleep
            val start =
                PreferencesUtil.getSleepModeStartTime(requireActivity())
            val end = PreferencesUtil.getSleepModeEndTime(requireActivity())

            mTvSleepStart.text = formatTime(start)
            mTvSleepEnd.text = formatTime(end)
            mTvSleepTotal.text = getString(
                R.string.setting_wearable_sleep_sleep_total_format,
                formatDuration(getSleepDurationMillis(start, end))
            )

            /** 표시방향 */
            orientation =
                PreferencesUtil.getBandDisplayOrientation(requireActivity())
            updateOrientationRadiosDeferred()
        } catch (e: java.lang.Exception) {
        }
    }

    fun updateOrientationRadiosDeferred() {
        Handler(Looper.getMainLooper()).post { updateOrientationRadios() }
    }

    /**
     * Treats time as milliseconds since midnight and pads each part to two digits; for example
     * 81,000,000 gives h = 22 and m = 30, so the result is 22, the separator, then 30. Hours are
     * not wrapped, so a value of a day or more gives 24 or above.
     */
    fun formatTime(time: Long): String {
        val h = time / TimeUnit.HOURS.toMillis(1)
        val m = (time % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1)

        return (if (h < 10) "0$h" else h.toString()) +
                getString(R.string.setting_wearable_time_separator) +
                (if (m < 10) "0$m" else m.toString())
    }

    /**
     * Builds hours plus an hour suffix and adds minutes only when there are some; 27,000,000 ms
     * gives 7 hours and 30 minutes, while 28,800,000 ms gives 8 hours with no minute part.
     */
    fun formatDuration(time: Long): String {
        val h = time / TimeUnit.HOURS.toMillis(1)
        val m = (time % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1)

        var hm: String = "$h" + "시간"
        if (m > 0) {
            hm += " $m" + "분"
        }

        return hm
    }

    // a non-positive span means the sleep window crosses midnight
    fun getSleepDurationMillis(start: Long, end: Long): Long {
        // For example, a start of 79,200,000 (22:00) and an end of 21,600,000 (06:00) give a diff
        // of -57,600,000, plus one day is 28,800,000, eight hours; equal start and end count as a
        // full 24 hours.
        val diff = end - start
        return if (diff <= 0) diff + TimeUnit.DAYS.toMillis(1) else diff
    }

    companion object {
        fun newInstance(): BandSettingFragment {
            return BandSettingFragment()
        }

        /**
         * Held in the companion object, so every instance of this fragment reads and writes the
         * same orientation value.
         */
        var orientation: Int = 0
    }
}
