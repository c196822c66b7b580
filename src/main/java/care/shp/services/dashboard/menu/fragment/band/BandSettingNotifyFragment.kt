/*
 * Shows the band's notification settings as switches and passes each change both to the band
 * through SHPBandManager and to stored preferences. onCreateView builds the view, and initView
 * picks which rows appear from the stored band version. Every click goes through onSwitchClick. It
 * reads the `disturbed` field, which only applyDefaultStates sets, from the stored do-not-disturb
 * position. Kakao and knox switches also need this app to have notification listener access;
 * without it the settings dialog opens and request code 111 brings the result back. After any
 * change or refusal, refreshSwitchStates redraws all switches from preferences on the main looper.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import care.shp.R
import care.shp.background.receiver.SHPNotificationListener
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener

class BandSettingNotifyFragment : WearableBaseFragment() {
    // 밴드 방해 금지
    private lateinit var disturbedSwitch: CustomSwitch
    /**
     * Exercise, meal and medicine switches are set up and listened to even when their rows stay
     * hidden.
     */
    private lateinit var execSwitch: CustomSwitch
    private lateinit var eatingSwitch: CustomSwitch
    private lateinit var medicineSwitch: CustomSwitch
    // 전화 수신 동기화
    private lateinit var callSwitch: CustomSwitch
    // SMS 수신 동기화
    private lateinit var messageSwitch: CustomSwitch
    // KAKAO 수신 동기화
    private lateinit var kakaoSwitch: CustomSwitch
    //KNOX 수신 동기화
    private lateinit var knoxSwitch : CustomSwitch
    // 밴드 방해 금지
    private var disturbed: Boolean = false

    /**
     * The as cast runs once, when the fragment is constructed; if wearableManager is not an
     * SHPBandManager then, creating the fragment throws ClassCastException.
     */
    private val bandManager: SHPBandManager = wearableManager as SHPBandManager

    /**
     * One shared listener serves all eight switches; onSwitchClick tells them apart by view id.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view: View ->
        onSwitchClick(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_band_settings_notify, container, false)
        // initView must run before the view is returned, because it assigns every lateinit switch
        // that applyDefaultStates later reads.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        callSwitch = view.findViewById(R.id.switch_band_call)
        callSwitch.setOnClickListener(clickListener)

        messageSwitch = view.findViewById(R.id.switch_band_message)
        messageSwitch.setOnClickListener(clickListener)

        kakaoSwitch = view.findViewById(R.id.switch_band_kakao)
        kakaoSwitch.setOnClickListener(clickListener)

        knoxSwitch = view.findViewById(R.id.switch_band_nox)
        knoxSwitch.setOnClickListener(clickListener)

        execSwitch = view.findViewById(R.id.switch_band_exec)
        execSwitch.setOnClickListener(clickListener)

        eatingSwitch = view.findViewById(R.id.switch_band_eating)
        eatingSwitch.setOnClickListener(clickListener)

        medicineSwitch = view.findViewById(R.id.switch_band_medicine)
        medicineSwitch.setOnClickListener(clickListener)

        disturbedSwitch = view.findViewById(R.id.switch_band_disturbed)
        disturbedSwitch.setOnClickListener(clickListener)
        // A stored version equal to this string shows the kakao and knox rows. Any other value
        // shows the exercise, meal and medicine rows. Rows not made visible here keep the
        // visibility the layout gives them.
        if ("C03103" == PreferencesUtil.getBandVersion(view.context)) {
            view.findViewById<View>(R.id.ll_band_kakao).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_band_knox).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.ll_band_exec).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_band_eating).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_band_medicine).visibility = View.VISIBLE
        }

        // The refresh is posted, so the stored values appear only after the current main-looper
        // message ends, not when initView returns.
        refreshSwitchStates()
    }

    /** 각종 switch 클릭 시 handler */
    private fun onSwitchClick(view: View) {
        // While disturbed is true, a notification switch click only shows a toast, and nothing is
        // sent to the band or saved.
        when (view.id) {
            R.id.switch_band_kakao -> {
                if (disturbed) {
                    context?.let {
                        ToastUtil.toast(it, R.string.setting_wearable_toast_notify_disturbed)
                    }
                } else {
                    // Without listener access, this returns before anything is sent or saved; the
                    // switch is redrawn from preferences at once, and again when the user comes
                    // back from settings with request code 111.
                    if (!hasNotificationRead(context)) {
                        // kakao notify 권한 체크
                        showNotificationPermissionDialog()
                        refreshSwitchStates()
                        return
                    }

                    // The checked state after the click is saved as the kakao preference.
                    setKakaoPush(kakaoSwitch.isChecked)
                }
            }
            R.id.switch_band_nox -> {
                if (disturbed) {
                    context?.let {
                        ToastUtil.toast(it, R.string.setting_wearable_toast_notify_disturbed)
                    }
                } else {
                    if (!hasNotificationRead(context)) {
                        // knox notify 권한 체크
                        showNotificationPermissionDialog()
                        refreshSwitchStates()
                        return
                    }

                    // Same flow as kakao: the switch's new state goes through setKnoxPush.
                    setKnoxPush(knoxSwitch.isChecked)
                }
            }
            // These five share one path; the CustomSwitch check allows the smart cast, and any
            // other view type is ignored.
            R.id.switch_band_call, R.id.switch_band_message, R.id.switch_band_exec, R.id.switch_band_eating, R.id.switch_band_medicine -> {
                if (disturbed) {
                    context?.let {
                        ToastUtil.toast(it, R.string.setting_wearable_toast_notify_disturbed)
                    }
                } else if (view is CustomSwitch) {
                    handleSwitchChange(view)
                }
            }

            // The do-not-disturb switch ignores the disturbed flag, so it can always be toggled;
            // its new state goes to changeDisturb.
            R.id.switch_band_disturbed -> changeDisturb(disturbedSwitch.isChecked)
            else -> {}
        }
    }

    /** 현재 설정 값에 따라 switch 상태에 셋언 */
    fun refreshSwitchStates() {
        // Posting lets callbacks on any thread call this. The isAdded check skips the update when
        // the fragment was detached before the message ran, since applyDefaultStates calls
        // requireActivity, which would throw then.
        Handler(Looper.getMainLooper()).post {
            if (isAdded) applyDefaultStates()
        }
    }

    /** 밴드 각 기능에 switch update */
    private fun applyDefaultStates() {
        // Any nonzero stored position counts as on, and changeDisturb writes only 0 or 1. For
        // example, position 1 makes disturbed true, so all seven switches are disabled and shown
        // off while their stored preferences stay as they were.
        val position = PreferencesUtil.getBandDisturbPosition(requireActivity())
        disturbed = (position != 0)
        disturbedSwitch.setDefaultChecked(disturbed)

        if (disturbed) {
            disableSwitches(
                callSwitch, messageSwitch, kakaoSwitch,
                knoxSwitch, execSwitch, eatingSwitch, medicineSwitch
            )
            uncheckSwitches(
                callSwitch, messageSwitch, kakaoSwitch,
                knoxSwitch, execSwitch, eatingSwitch, medicineSwitch
            )
        } else {
            enableSwitches(
                callSwitch, messageSwitch, kakaoSwitch,
                knoxSwitch, execSwitch, eatingSwitch, medicineSwitch
            )
            callSwitch.setDefaultChecked(PreferencesUtil.getBandPushCall(requireActivity()))
            messageSwitch.setDefaultChecked(PreferencesUtil.getBandPushMessage(requireActivity()))
            // Kakao and knox show on only if the preference is true and listener access is still
            // granted. If access was revoked in system settings, the switch shows off but the
            // stored preference is not changed.
            kakaoSwitch.setDefaultChecked(PreferencesUtil.getBandPushKakao(requireActivity()) && hasNotificationRead(context))
            knoxSwitch.setDefaultChecked(PreferencesUtil.getBandPushKnox(requireActivity()) && hasNotificationRead(context))
            execSwitch.setDefaultChecked(PreferencesUtil.getBandPushExercise(requireActivity()))
            eatingSwitch.setDefaultChecked(PreferencesUtil.getBandPushMeal(requireActivity()))
            medicineSwitch.setDefaultChecked(PreferencesUtil.getBandPushMedicine(requireActivity()))
        }
    }

    /**
     * 밴드 방해 금지 상태 변경
     * @param toggle 방해금지 상태
     */
    fun changeDisturb(toggle: Boolean) {
        // The activity captured here is also used inside the band callback.
        val activity = requireActivity()
        // Do-not-disturb can be changed only while the band is marked connected; otherwise a
        // toast is shown and the switch is redrawn.
        if (PreferencesUtil.getBandConnected(activity))
        {
            // Preferences and switches change only inside this callback, so until it runs the
            // switch is drawn from the old position. Both callback arguments are ignored, so the
            // position is written regardless of what they carry.
            bandManager.setAlarmDoNotDisturb(toggle) { _, _ ->
                if (toggle) {
                    PreferencesUtil.setBandDisturbPosition(activity, 1)
                } else {
                    PreferencesUtil.setBandDisturbPosition(activity, 0)
                }

                refreshSwitchStates()
            }
        } else {
            context?.let {
                ToastUtil.toast(it, R.string.setting_wearable_home_message_02)
            }
            // Redrawing puts the switch back to the stored position, undoing the click.
            refreshSwitchStates()
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // Only request code 111 from the permission dialog is handled, and only once access is
        // granted; the listener service is then started and the switches redrawn. If access is
        // still missing, nothing happens here.
        if (requestCode == 111 && hasNotificationRead(context)) {
            // kakao read permission 등록 여부 반환 확인
            val intent = Intent(context, SHPNotificationListener::class.java)
            context?.startService(intent)
            refreshSwitchStates()
        }
    }

    /**
     * Shows each switch as off; stored preferences are left untouched.
     */
    fun uncheckSwitches(vararg switches: CustomSwitch) {
        for (mSwitch in switches) mSwitch.setDefaultChecked(false)
    }

    /**
     * Turning on sends setNotification(7) and then saves; turning off only saves, and nothing goes
     * to the band.
     */
    fun setKakaoPush(enabled: Boolean) {
        if (enabled) bandManager.setNotification(7)
        PreferencesUtil.setBandPushKakao(requireActivity(), enabled)
    }

    fun setKnoxPush(enabled: Boolean) {
        // Same pattern: the band is told only when enabling, while the preference is written in
        // both cases.
        if (enabled) bandManager.setKnoxNotification()
        PreferencesUtil.setBandPushKnox(requireActivity(), enabled)
    }

    override fun onResume() {
        super.onResume()
        // Title and underline are set only when settingActivity is non-null.
        val activity = settingActivity
        if (activity != null) {
            activity.setTitle(getString(R.string.setting_wearable_notify_title))
            activity.setActionBarUnderLine(false)
        }
    }

    fun disableSwitches(vararg switches: CustomSwitch) {
        for (mSwitch in switches) mSwitch.setEnabled(false)
    }

    fun enableSwitches(vararg switches: CustomSwitch) {
        for (mSwitch in switches) mSwitch.setEnabled(true)
    }

    /** notification 권한 [CommonDialog]에 쓰일 [IDialogButtonListener] 전용 구현 함수*/
    fun showNotificationPermissionDialog() {
        // Only the right button is overridden. It opens the system notification listener settings
        // with request code 111, which onActivityResultCallback checks for. The other buttons keep
        // the IDialogButtonListener defaults.
        val cm = CommonDialog(
            requireActivity(),
            getString(R.string.common_dialog_btn_msg05),
            getString(R.string.common_dialog_btn_move),
            getString(R.string.setting_wearable_alert_permission_read_notification),
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    super.onRightClick()
                    launchActivityForResult(
                        Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                        111
                    )
                }
            }
        )
        cm.show()
    }

    fun handleSwitchChange(cs: CustomSwitch) {
        // Order per click: the notification code is sent, only when the switch is on; then the
        // preference is saved; then setAlarmEnable gets the new checked state.
        applyNotificationType(cs)
        savePushPreference(cs)
        applyAlarmEnable(cs)
    }

    /** [CustomSwitch]의 상태 값을 banManager에 적용*/
    fun applyNotificationType(cs: CustomSwitch) {
        if (cs.isChecked) {
            // Maps the switch id to a code; for example, turning on the medicine switch sends 1.
            // Nothing is sent when the switch is turned off.
            bandManager.setNotification(
                when (cs.id) {
                    R.id.switch_band_eating -> 0
                    R.id.switch_band_medicine -> 1
                    R.id.switch_band_exec -> 2
                    R.id.switch_band_call -> 4
                    R.id.switch_band_message -> 5
                    else -> -1
                }
            )
        }
    }

    /** [CustomSwitch]의 상태 값을 [PreferencesUtil]에 적용*/
    fun savePushPreference(cs: CustomSwitch) {
        // Kakao and knox are saved in setKakaoPush and setKnoxPush instead; ids not listed here
        // write nothing.
        when (cs.id) {
            R.id.switch_band_eating -> PreferencesUtil.setBandPushMeal(
                requireActivity(),
                cs.isChecked
            )

            R.id.switch_band_medicine -> PreferencesUtil.setBandPushMedicine(
                requireActivity(),
                cs.isChecked
            )

            R.id.switch_band_exec -> PreferencesUtil.setBandPushExercise(
                requireActivity(),
                cs.isChecked
            )

            R.id.switch_band_call -> PreferencesUtil.setBandPushCall(
                requireActivity(),
                cs.isChecked
            )

            R.id.switch_band_message -> PreferencesUtil.setBandPushMessage(
                requireActivity(),
                cs.isChecked
            )
        }
    }

    /** [CustomSwitch]의 상태 값을 banManager를 통한 flip*/
    fun applyAlarmEnable(cs: CustomSwitch) {
        // Unlike applyNotificationType, this runs for both on and off. Call and message switches
        // reach the else branch and pass -1 with their checked state.
        bandManager.setAlarmEnable(
            when (cs.id) {
                R.id.switch_band_eating -> 0
                R.id.switch_band_medicine -> 1
                R.id.switch_band_exec -> 2
                else -> -1
            },
            cs.isChecked
        )
    }

    companion object {
        fun newInstance(): BandSettingNotifyFragment = BandSettingNotifyFragment()

        /**
         * Returns true only when this app's package name is among the enabled notification
         * listener packages; a null context gives false.
         */
        fun hasNotificationRead(context: Context?): Boolean {
            if (context != null) {
                val sets = NotificationManagerCompat.getEnabledListenerPackages(context)
                for (name in sets) {
                    if (context.packageName == name) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
