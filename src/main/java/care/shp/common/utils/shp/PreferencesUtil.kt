/*
 * Keeps the app's settings, login tokens, band and wearable state, goals, popup dates and daily
 * step counts in the default SharedPreferences, with one getter and one setter per key. Every read
 * goes through getPreference, which caches the first default SharedPreferences it builds. Every
 * write goes through getSharedPrefEditor, which hands all setters the same cached Editor. Most
 * setters commit synchronously; the step-counter setters and clearChallenge use apply(). clear()
 * wipes the whole store but first saves the per-screen first-run flags, the auto-revoke time and
 * the referral flag, then writes them back.
 */
package care.shp.common.utils.shp

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import care.shp.background.wearable.WearDeviceInfo
import care.shp.common.utils.DeLog
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import com.google.gson.Gson
import java.util.Date

object PreferencesUtil {
    /**
     * 연결된 디바이스 저장 공간
     */
    private const val EXTRA_CONNECTED_BANDS = "connected_bands"

    /**
     * 페어링된 밴드 정보 저장
     * (JSON)
     */
    private const val SAVED_BAND_INFO: String = "band_info"

    /**
     * 엑세스 토큰
     */
    private const val ACCESS_TOKEN_KEY: String = "access_token"

    /**
     * 리프레쉬 토큰
     */
    private const val REFRESH_TOKEN_KEY: String = "refresh_token"

    /**
     * 광고식별자
     */
    private const val ADVERTISE_ID: String = "advertise_id"

    /**
     * Server Domain
     */
    private const val SERVER_DOMAIN: String = "server_domain"

    /**
     * Holds a Long time value. clear() reads it before wiping the store and writes it back
     * afterwards, so it survives a full reset.
     */
    private const val PREF_AUTO_REVOKE_PERMISSION_SUSPENSION =
        "pref_auto_revoke_permission_suspension"

    /**
     * 화면별 첫 실행 여부 키의 접두사
     */
    private const val FIRST_RUN_ACTIVITY = "first_run_activity"

    /**
     * 만보기 포그라운드 끄고 켜기
     */
    private const val PEDOMETER_FOREGROUND_OFF = "pedometer_foreground_off"

    /**
     * 밴드 마지막 연결 타입
     */
    private const val LAST_CONNECTED_WEARABLE_TYPE = "last_connected_wearable_type"

    private const val PROFILE = "profile"

    private const val MEMBER_NO = "member_no"

    /**
     * setFirstBodyInput and getFirstBodyInput spell this key as a literal, so renaming the
     * constant alone would not change the key they store under.
     */
    private const val PREF_INPUT_FIRST = "key_input_first"

    private const val PREF_CALL_INPUT_USER_POPUP = "key_call_input_user_popup"

    private const val DEV_MODE_YN = "dev_mode_yn"

    private const val DEBUG_MODE_YN = "debug_mode_yn"

    private const val ALARM_GOAL_INTAKE_WATER = "alarm_goal_intake_water"

    private const val ALARM_GOAL_STEP_COUNT = "alarm_goal_step_count"

    private const val ALARM_BASIC_CALORIE = "alarm_basic_calorie"

    private const val PREF_KEY_POINT = "key_point"

    /**
     * Holds a date string that isShownGoalStepPopup compares with DateUtil.getTodayDate().
     */
    private const val POPUP_GOAL_STEP = "popup_goal_step"
    /**
     * The water popup date works the same way, through isShownGoalWaterPopup.
     */
    private const val POPUP_GOAL_INTAKE_WATER: String = "popup_goal_intake_water"

    /**
     * Both sleep times are Long values on the scale given by the setters' comments, where 3600000
     * is one hour. When unset, the getters return 82800000 and 25200000.
     */
    private const val PREF_START_SLEEP_TIME: String = "pref_start_sleep_time"
    private const val PREF_END_SLEEP_TIME: String = "pref_end_sleep_time"

    /**
     * fcm토큰 저장
     */
    private const val FCM_TOKEN = "fcm_token"

    /**
     * Both counters are stored as Int. getCurrentStepCounter widens its value to Long on read.
     * Both setters use apply(), so the write reaches disk asynchronously.
     */
    private const val PREF_KEY_CURRENT_COUNT = "band_current_step_count"
    private const val PREF_KEY_PREV_COUNT = "key_step_counter_raw_count"

    //웨어러블에서 저장한 걸음수 default"0"
    private const val WEARABLE_STEP_COUNT = "wearable_step_count"
    private const val BAND_STEP_COUNT = "band_step_count" //밴드에서 저장한 걸음수 default"0"
    private const val SAMSUNG_HEALTH_STEP_COUNT =
        "samsung_health_step_count" //삼성헬스에서 가져온 걸음수 default"0"

    //걸음수 날짜 저장 default"0"
    private const val BAND_STEP_COUNT_DATE = "band_step_count_date"
    /**
     * When the step-source date keys are unset, their getters return the string "0" rather than an
     * empty string.
     */
    private const val WEARABLE_STEP_COUNT_DATE = "wearable_step_count_date"
    private const val SAMSUNG_HEALTH_STEP_COUNT_DATE = "samsung_health_step_count_date"

    private const val PREF_GOAL_CALORIE = "pref_goal_calorie"

    /**
     * This flag is separate from getGoalStepCount, whatever the number in its name. The called
     * flag defaults to false and the push flag defaults to true.
     */
    private const val PREF_10000_STEP_CHECKER = "PREF_10000_STEP_CHECKER"
    private const val PREF_10000_STEP_PUSH = "PREF_10000_STEP_PUSH"

    private const val PREF_WATER_CHECKER = "PREF_WATER_CHECKER"

    private const val PREF_REAL_EXCERCISE_START_TIME: String = "pref_real_excercise_start_time"
    private const val PREF_REAL_EXERCISE_END_TIME: String = "pref_real_exercise_end_time"

    private const val PREF_COACHING_ALARM = "push_coaching"

    /**
     * 유료수업 사용자여부
     */
    private const val IS_PREMIUM_CLASS_YN = "is_premium_class_yn"
    /**
     * clearBandPreference removes this flag together with the band connection, firmware, MAC and
     * name keys.
     */
    private const val CHECK_BAND_FIRMWARE: String = "CheckBandFirmware"

    /**
     * 연속혈당계 관련 데이터
     */
    private const val GLUCOSE_DEVICE_ADDRESS = "glucose_device_address"
    private const val GLUCOSE_DATA_LAST_SEQUENCE = "glucose_data_last_sequence"


    /**
     * 챌린지
     */
    private const val IS_CHALLENGE_USER_YN: String = "is_challenge_user_yn"
    private const val CHALLENGE_COMPLETION_VISIBLE: String =
        "challenge_completion_dialog_visible"
    private const val IS_MISSION_USER_YN: String = "is_mission_user_yn"

    /**
     * getSavedDate falls back to today's date when this key is unset.
     */
    private const val PREF_SAVE_DATE: String = "pref_save_date"
    private const val PREF_STEP_SAVE_DATE: String = "pref_step_save_date"
    /**
     * Holds a Long timestamp kept next to the step save date string. Its getter returns 0L when it
     * was never written.
     */
    private const val PREF_STEP_SAVE_DATE_MILLIS: String = "pref_step_save_date_millis"

    /**
     * Set lazily by getPreference from the first Context passed in, then kept for the life of the
     * process. Later calls reuse it whatever Context they pass.
     */
    private var sharedPref: SharedPreferences? = null

    /**
     * A single Editor shared by every setter. A put sits in it until the next commit() or apply()
     * on it, and that call writes every pending put together, whichever method made it.
     */
    private var sharedPrefEditor: SharedPreferences.Editor? = null

    private const val PREF_WEAR_VERSION_CODE: String = "pref_wear_version_code"
    /**
     * Stored as a Boolean: true only when the server string is exactly "Y".
     */
    private const val PREF_WEAR_IS_FORCE_YN: String = "pref_wear_is_force_yn"
    private const val PREF_WEAR_MIN_VERSION_CODE: String = "pref_wear_min_version_code"

    private const val USER_QR_CODE_NO: String = "user_qrcode_no"
    private const val SAMSUNG_HEALTH_DAYA_YN: String = "is_samsung_health_data_enable"

    /**
     * 챌린지 시작, 종료일
     */
    private const val PREF_CHALLENGE_START_DATE: String = "challenge_start_date"
    private const val PREF_CHALLENGE_END_DATE: String = "challenge_end_date"

    private const val PREF_CHALLENGE_COMPLETION_DATE: String = "pref_challenge_completion_date"

    private const val PREF_CHALLENGE_PUSH_YN: String = "challenge_push_yn"
    private const val PREF_MISSION_START_DATE: String = "mission_start_date"
    private const val PREF_MISSION_END_DATE: String = "mission_end_date"

    private const val PREF_MISSION_PUSH_YN: String = "mission_push_yn"

    private const val PREF_FAVORITE_EXEC = "pref_favorite_exec"

    private const val PREF_EVENT_ALARM: String = "key_event_alarm"

    private const val PREF_NOTICE_ALARM: String = "key_notice_alarm"

    private const val BAND_VERSION = "bandVersion"

    private const val PREF_MEAL_SURVEY = "key_meal_survey"

    /* 노티피케이션 alarm */
    private const val PREF_KEY_ALL_PUSH_YN = "pref_key_all_push_yn"

    /**
     * 키보드 높이 저장
     */
    private const val KEYBOARD_HEIGHT = "keyboard_height"

    /**
     * 밴드 관련
     */
    private const val BAND_BATTERY_INFO = "bandBatteryInfo"
    private const val BAND_SYNC_INFO = "bandSyncInfo"
    private const val DEVICE_FIRMWARE_INFO = "bandFirmwareInfo"
    private const val DEVICE_MAC_ADDRESS = "bandMacAddress"
    private const val DEVICE_NAME = "bandName"
    private const val IS_BAND_CONNECTED = "isBandConnected"
    private const val PREF_BAND_BACK_LIGHT_LEVEL = "back_light_level"
    private const val PREF_BAND_DISPLAY_ORIENTATION = "key_band_display_orientation"
    private const val PREF_BAND_IS_EXERCISE_MODE = "pref_exercise_mode"
    private const val PREF_BAND_LOCKER_TIME = "pref_band_locker_time"
    private const val PREF_BAND_PAIRING_FAIL = "pref_band_pairing_fail"
    private const val PREF_BAND_RESET_STATE = "key_band_reset_state"
    private const val PREF_BAND_SCREEN_TIME_OUT = "screen_time_out"
    private const val PREF_BAND_VIBRATE_STRENGTH = "vibrate_strength"
    private const val PREF_DO_NOT_DISTURB_MODE_POSITION = "pref_do_not_disturb_mode_position"
    private const val PREF_KEY_ORDER_BAND_ALARM_TAKE_MEDICINE = "key_home_order_band_alarm_take_medicine"
    private const val PREF_KEY_ORDER_BAND_EXERCISE = "key_home_order_band_exercise"
    private const val PREF_KEY_ORDER_BAND_KAKAO = "key_home_order_band_kakao"
    private const val PREF_KEY_ORDER_BAND_KNOX = "key_home_order_band_knox"
    private const val PREF_KEY_ORDER_BAND_MEAL = "key_home_order_band_meal"
    private const val PREF_KEY_ORDER_BAND_MESSAGE = "key_home_order_band_message"
    private const val PREF_KEY_ORDER_BAND_PHONE = "key_home_order_band_phone"
    private const val PREF_URBAN_PPG_INTERVAL = "pref_urban_ppg_interval"

    /**
     * Stored values are found only by this exact string, so changing its spelling would leave
     * earlier saved dates unread.
     */
    private const val LAST_COACHING_DATE = "last_coachidg_date"
    private const val PREF_CALL_HOME_INFO_API = "pref_call_home_info_api"
    private const val PREF_DENIED_PERMISSION = "pref_denied_permission"
    /**
     * setIsDismissNoticePopUp writes this key through the literal "key_dismiss_notice", so the
     * literal and this constant must stay identical.
     */
    private const val PREF_DISMISS_NOTICE = "key_dismiss_notice"
    private const val PREF_EXCERCISE_SCHEDULE = "pref_exercise_schedule"
    private const val PREF_EXERCISE_VOICE_ALARM_DATA = "pref_exercise_voice_alarm_data"
    private const val PREF_EXERCISE_VOICE_GUIDE = "pref_exercise_voice_guide"
    private const val PREF_EX_STABLE_HRM = "pref_ex_stable_heart_rate"
    private const val PREF_MEAL_IMAGE_TAG_CHANGE_TOOLTIP_VISIBILITY = "meal_create_tag_change_tooltip_visibility"
    private const val PREF_PROGRAM_REPORT_POINT_VISIBILITY = "program_report_point_visibility"
    private const val PREF_PROGRAM_REPORT_VISIBILITY = "program_report_visibility"
    private const val PREF_USE_SHAKE = "pref_use_shake"
    private const val PREF_WATER_ALARM = "key_water_alarm"
    /**
     * setReferral, isCheckedReferral and clear spell this key as the literal
     * "is_referral_checked", so both spellings must stay identical.
     */
    private const val REFERRAL = "is_referral_checked"
    private const val WEARABLE_CONNECTED = "wearable_connected"
    private const val WEARABLE_NODE_ID = "wearable_node_id"



    /**
     * Acts as both setter and getter. A non-null value is committed and then returned as given,
     * and the commit result is not checked. A null value reads the stored flag, which is false
     * when unset. Example: isDebugModeYn(ctx, true) writes and returns true, and a later
     * isDebugModeYn(ctx) returns true.
     */
    fun isDebugModeYn(context: Context, value: Boolean? = null): Boolean {
        return if (value != null) {
            getSharedPrefEditor(context).putBoolean(DEBUG_MODE_YN, value).commit()
            value
        } else {
            getPreference(context).getBoolean(DEBUG_MODE_YN, false)
        }
    }

    /**
     * Dev Mode Enable여부
     *
     * @param context
     * @param isDevMode
     * @return
     */
    fun isDevMode(
        context: Context,
        isDevMode: Boolean? = null,
    ): Boolean {
        // The let block returns its non-null argument, so the elvis fallback runs only when
        // isDevMode is null. In that case the stored flag is read, defaulting to false.
        return isDevMode?.let {
            getSharedPrefEditor(context).putBoolean(DEV_MODE_YN, it)?.commit()
            it
        } ?: getPreference(context).getBoolean(DEV_MODE_YN, false)
    }

    /**
     * 유료수업 사용자여부
     */
    fun isPremiumClassYn(context: Context, value: Boolean? = null): Boolean {
        // Same write-or-read pattern as isDebugModeYn. The default is false.
        return if (value != null) {
            getSharedPrefEditor(context).putBoolean(IS_PREMIUM_CLASS_YN, value).commit()
            value
        } else {
            getPreference(context).getBoolean(IS_PREMIUM_CLASS_YN, false)
        }
    }

    /**
     * Returns an empty set when the key was never written. The trailing elvis also covers a null
     * coming back from the platform call.
     */
    fun getDeniedPermission(context: Context): Set<String> {
        return getPreference(context).getStringSet(
            PREF_DENIED_PERMISSION,
            emptySet()
        ) ?: emptySet()
    }

    /**
     * Replaces the whole stored set. It does not merge with earlier entries.
     */
    fun setDeniedPermission(context: Context, permission: Set<String>? = emptySet()) {
        getSharedPrefEditor(context).putStringSet(PREF_DENIED_PERMISSION, permission).commit()
    }

    /**
     * Returns 0 when unset. clear() reads this value so it can write it back after wiping the
     * store.
     */
    fun getAutoRevokePermissionSuspension(context: Context): Long {
        return getPreference(context).getLong(
            PREF_AUTO_REVOKE_PERMISSION_SUSPENSION,
            0
        )
    }

    /**
     * Returns the result of commit(), so a caller can see whether the write reached disk.
     */
    fun setAutoRevokePermissionSuspension(context: Context, time: Long): Boolean {
        return getSharedPrefEditor(context)
            .putLong(PREF_AUTO_REVOKE_PERMISSION_SUSPENSION, time).commit()
    }

    /**
     * The point balance is an Int that defaults to 0.
     */
    fun getAvailablePoint(context: Context): Int {
        return getPreference(context).getInt(PREF_KEY_POINT, 0)
    }

    fun setAvailablePoint(context: Context, point: Int) {
        getSharedPrefEditor(context).putInt(
            PREF_KEY_POINT,
            point
        ).commit()
    }

    /**
     * Stored under PEDOMETER_FOREGROUND_OFF. Its getter reads true until this setter has written a
     * value.
     */
    fun setStatusBarNotification(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PEDOMETER_FOREGROUND_OFF, state).commit()
    }

    fun getStatusBarNotification(context: Context): Boolean {
        return getPreference(context).getBoolean(
            PEDOMETER_FOREGROUND_OFF,
            true
        )
    }

    /**
     * The key is the prefix plus the Context's class simple name. For an activity class named
     * MainActivity it is "first_run_activity_MainActivity", so each screen gets its own flag,
     * which reads true until that screen is marked.
     */
    fun getFirstRunActivity(context: Context): Boolean {
        return getPreference(context).getBoolean(
            "${FIRST_RUN_ACTIVITY}_${context.javaClass.simpleName}",
            true
        )
    }

    /**
     * Writes false under the same composed key as getFirstRunActivity. Both calls must therefore
     * get a Context of the same class to refer to the same flag.
     */
    fun setHaveRunActivity(context: Context): Boolean {
        return getSharedPrefEditor(context)
            .putBoolean("${FIRST_RUN_ACTIVITY}_${context.javaClass.simpleName}", false).commit()
    }

    /**
     * Copies all stored keys into a list and, for each key starting with FIRST_RUN_ACTIVITY, puts
     * its Boolean value into savePrefMap. clear() calls this before wiping so these flags can be
     * written back. In this object, only setHaveRunActivity writes keys with this prefix, and it
     * always stores a Boolean.
     */
    private fun getFirstRunActivityPref(context: Context, savePrefMap: MutableMap<String, Any>) {
        val pirefMap = ArrayList(getPreference(context).all.keys)

        for (i in 0 until pirefMap.size) {
            if (pirefMap[i].startsWith(FIRST_RUN_ACTIVITY)) {
                savePrefMap[pirefMap[i]] = getPreference(context).getBoolean(pirefMap[i], true)
            }
        }

    }

    /**
     * Writes each map entry back by its runtime type: Boolean through putBoolean, Long through
     * putLong, each with its own commit. Entries of any other type are skipped. An empty map
     * returns at once without touching the editor.
     */
    private fun setFirstRunActivityPref(context: Context, prefMap: Map<String, Any>) {
        if (prefMap.isEmpty())
            return

        for (i in 0 until prefMap.size) {
            val key = prefMap.keys.elementAt(i)
            val value = prefMap[key]

            if (value is Boolean)
                getSharedPrefEditor(context).putBoolean(key, value).commit()
            else if (value is Long)
                getSharedPrefEditor(context).putLong(key, value).commit()
        }
    }

    /**
     * Stores each band as a Gson JSON string inside a string set, keyed in effect by MAC. The
     * method works on a HashSet copy, not on the set the preferences returned. Example: the stored
     * set holds JSON for MAC A and MAC B; adding new info for MAC A drops the old A entry and adds
     * the new JSON, leaving {B, new A}.
     */
    fun addConnectedBand(context: Context, bandData: WearDeviceInfo) {
        val connectedBandsStringSet = HashSet(getConnectedBands(context))

        try {
            // 이번에 연결된 밴드와 같은 MAC 주소를 가진 밴드를 지운다

            Gson().let { gson ->
                val insertBandStr = gson.toJson(bandData)

                // Parses every stored string back into WearDeviceInfo and drops any whose mac
                // equals the new band's mac. A parse failure jumps to the empty catch.
                connectedBandsStringSet.removeAll {
                    val wearDeviceInfo =
                        gson.fromJson(it, WearDeviceInfo::class.java)

                    wearDeviceInfo.mac == bandData.mac
                }

                connectedBandsStringSet.add(insertBandStr)
            }
        } catch (e: Exception) {
        }

        // Runs whether or not the try block threw. The set is written back in whatever state it
        // reached, so the new band is missing if the throw came before the add.
        getSharedPrefEditor(context).putStringSet(
            EXTRA_CONNECTED_BANDS,
            connectedBandsStringSet
        ).commit()
    }

    /**
     * Returns the stored set itself, not a copy, or a new empty HashSet when the key is unset.
     * addConnectedBand copies it before changing it.
     */
    fun getConnectedBands(context: Context): MutableSet<String> {
        return getPreference(context).getStringSet(
            EXTRA_CONNECTED_BANDS,
            HashSet()
        ) ?: HashSet()
    }

    /**
     * Removes the whole band list in one commit. addConnectedBand then starts again from an empty
     * set.
     */
    fun clearConnectedBands(context: Context) {
        getSharedPrefEditor(context).remove(EXTRA_CONNECTED_BANDS).commit()
    }



    /**
     * Locks on this object while it creates the cached SharedPreferences once. The Context only
     * matters on the first call; every later call returns the same instance.
     */
    @Synchronized
    private fun getPreference(context: Context): SharedPreferences {
        if (sharedPref == null)
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPref!!
    }



    /**
     * This flag defaults to false and is removed by clearBandPreference.
     */
    fun isCheckBandFirmware(context: Context): Boolean {
        return getPreference(context).getBoolean(CHECK_BAND_FIRMWARE, false)
    }

    fun setCheckBandFirmware(context: Context, isCheckBandFirmware: Boolean) {
        getSharedPrefEditor(context).putBoolean(CHECK_BAND_FIRMWARE, isCheckBandFirmware).commit()
    }




    /**
     * Stored as Int under a key separate from the current counter. It reads 0 until the setter
     * runs.
     */
    fun getPrevSensorStepCounter(context: Context): Int {
        return getPreference(context).getInt(PREF_KEY_PREV_COUNT, 0)
    }

    /**
     * Uses apply(), so the write to disk is asynchronous and the call does not wait for it.
     */
    fun setPrevSensorStepCounter(context: Context, result: Int) {
        getSharedPrefEditor(context).putInt(
            PREF_KEY_PREV_COUNT,
            result
        ).apply()
    }

    /**
     * The value is stored as an Int by setCurrentStepCounter, so it never goes beyond the Int
     * range even though it is returned as Long.
     */
    fun getCurrentStepCounter(context: Context): Long {
        return getPreference(context).getInt(PREF_KEY_CURRENT_COUNT, 0).toLong()
    }

    fun setCurrentStepCounter(context: Context, result: Int) {
        getSharedPrefEditor(context).putInt(
            PREF_KEY_CURRENT_COUNT,
            result
        ).apply()
    }

    /**
     * set goal step notification called
     *
     * @param context
     */
    fun setGoalStepNotificationCalled(context: Context, state: Boolean) {
        // This flag records whether the goal-step notification has fired. The getter reads false
        // until it is set.
        getSharedPrefEditor(context).putBoolean(PREF_10000_STEP_CHECKER, state).commit()
    }

    /**
     * A separate push switch whose getter defaults to true, unlike the called flag.
     */
    fun setGoalStepNotificationPush(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_10000_STEP_PUSH, state).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getGoalStepNotificationCalled(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_10000_STEP_CHECKER, false)
    }

    /**
     * Reads true when unset, so pushes count as on until this is turned off.
     */
    fun getGoalStepNotificationPush(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_10000_STEP_PUSH, true)
    }

    /**
     * set goal water notification called
     *
     * @param context
     */
    fun setGoalWaterNotificationCalled(context: Context, state: Boolean) {
        // This flag defaults to false, like the step checker flag.
        getSharedPrefEditor(context).putBoolean(PREF_WATER_CHECKER, state).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getGoalWaterNotificationCalled(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_WATER_CHECKER, false)
    }

    /**
     * 초기 값으로 초기화 (일부 값은 유지)
     *
     * @param context
     */
    fun clear(context: Context) {
        // Saves the referral flag before the wipe. The local is named haveRunActivity but holds
        // the referral flag.
        val haveRunActivity = isCheckedReferral(context)

        val map = HashMap<String, Any>()

        /** 화면별 첫 실행 여부 저장 */
        getFirstRunActivityPref(context, map)

        /** 권한 자동 해제 유예 정보 저장 */
        map[PREF_AUTO_REVOKE_PERMISSION_SUSPENSION] = getAutoRevokePermissionSuspension(context)

        // Wipes every key in the store, including tokens, band data, goals and step counts. Only
        // the values saved above are written back.
        getSharedPrefEditor(context).clear().commit()

        /** 유지할 값을 복원시킨다*/
        getSharedPrefEditor(context).putBoolean("is_referral_checked", haveRunActivity)
        // The referral put on the line above has no commit of its own; it waits in the shared
        // editor. The map always holds the auto-revoke Long, so this call never returns early, and
        // its commits also write that pending referral flag.
        setFirstRunActivityPref(context, map)
    }

    /**
     * 디바이스관련 정보 초기화
     *
     * @param context
     */
    fun clearBandPreference(context: Context) {
        // Removes five band keys in one commit. Battery, sync time, paired band JSON, the
        // connected-band set and the band version stay in place.
        getSharedPrefEditor(context)
            .remove(IS_BAND_CONNECTED)
            .remove(DEVICE_FIRMWARE_INFO)
            .remove(DEVICE_MAC_ADDRESS)
            .remove(DEVICE_NAME)
            .remove(CHECK_BAND_FIRMWARE)
            .commit()
    }

    /**
     * Removes the six challenge keys with apply(), so the removal reaches disk asynchronously. The
     * mission keys stay in place.
     */
    fun clearChallenge(context: Context) {
        getSharedPrefEditor(context)
            .remove(IS_CHALLENGE_USER_YN)
            .remove(PREF_CHALLENGE_PUSH_YN)
            .remove(PREF_CHALLENGE_COMPLETION_DATE)
            .remove(PREF_CHALLENGE_START_DATE)
            .remove(PREF_CHALLENGE_END_DATE)
            .remove(CHALLENGE_COMPLETION_VISIBLE)
            .apply()
    }

    /**
     * 하나의 Editor를 만들어 계속 재사용한다
     */
    @Synchronized
    private fun getSharedPrefEditor(context: Context): SharedPreferences.Editor {
        // Builds the Editor only once. Calling apply() on the fresh editor has no pending changes
        // to write. The lock covers only this creation step; puts and commits made later through
        // the returned editor happen outside it.
        if (sharedPrefEditor == null) {
            sharedPrefEditor = getPreference(context).edit().apply {
                apply()
            }
        }
        return sharedPrefEditor!!
    }

    /**
     * set the storage access token
     *
     * @param accessToken
     */
    fun setAccessToken(context: Context, accessToken: String?) {
        // Accepts null as well as a token string.
        getSharedPrefEditor(context).putString(
            ACCESS_TOKEN_KEY,
            accessToken
        ).commit()
    }

    /**
     * get the saved access token
     *
     * @return
     */
    fun getAccessToken(context: Context): String? {
        // Returns "" when no token was stored.
        val result = getPreference(context).getString(
            ACCESS_TOKEN_KEY,
            ""
        )
        // Logs only "empty" or "***", never the token value itself.
        DeLog.d(
            javaClass.name,
            "getAccessToken ==> access_token:${if (result.isNullOrEmpty()) "empty" else "***"}"
        )
        return result
    }

    fun setRefreshToken(context: Context, refreshToken: String?) {
        getSharedPrefEditor(context).putString(
            REFRESH_TOKEN_KEY,
            refreshToken
        ).commit()
    }

    /**
     * Returns "" when unset, the same default as the access token.
     */
    fun getRefreshToken(context: Context): String? {
        return getPreference(context).getString(
            REFRESH_TOKEN_KEY,
            ""
        )
    }

    fun setBandVersion(context: Context, version: String?) {
        getSharedPrefEditor(context).putString(
            BAND_VERSION,
            version
        ).commit()
    }

    /**
     * Returns "C03100" when nothing is stored. When the special value on the next lines is found,
     * the replacement is committed through setBandVersion, so later reads return the replacement
     * directly.
     */
    fun getBandVersion(context: Context): String {
        var version = getPreference(context).getString(
            BAND_VERSION,
            "C03100"
        )!!

        if (version == "C03110") { // C03110은 C03199로 바꿔 저장한다
            version = "C03199"
            setBandVersion(context, version)
        }

        return version
    }

    /**
     * Unlike most string getters here, this one returns null, not "", when unset.
     */
    fun getAdvertiseId(context: Context): String? {
        return getPreference(context).getString(
            ADVERTISE_ID,
            null
        )
    }

    /**
     * Returns the commit result.
     */
    fun setAdvertiseId(context: Context, adid: String?): Boolean {
        return getSharedPrefEditor(context).putString(ADVERTISE_ID, adid).commit()
    }

    /**
     * Returns the commit result; getServerDomain reads "" when this was never called.
     */
    fun setServerDomain(context: Context, serverDomain: String?): Boolean {
        return getSharedPrefEditor(context).putString(SERVER_DOMAIN, serverDomain).commit()
    }

    /**
     * Returns "" when unset.
     */
    fun getServerDomain(context: Context): String? {
        return getPreference(context).getString(
            SERVER_DOMAIN,
            ""
        )
    }


    /**
     * Stores the survey string exactly as given, null included.
     */
    fun setMealSurvey(context: Context, survey: String?) {
        getSharedPrefEditor(context).putString(PREF_MEAL_SURVEY, survey).commit()
    }

    fun getMealSurvey(context: Context): String? {
        return getPreference(context).getString(PREF_MEAL_SURVEY, "")
    }

    /**
     * Only ever writes true here; clear() is the only other code in this object that writes this
     * key.
     */
    fun setReferral(context: Context) {
        getSharedPrefEditor(context).putBoolean("is_referral_checked", true).commit()
    }

    /**
     * Reads false until setReferral runs.
     */
    fun isCheckedReferral(context: Context): Boolean {
        return getPreference(context).getBoolean("is_referral_checked", false)
    }

    /**
     * Reads true when unset.
     */
    fun getAllPushYn(context: Context, state: Boolean): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ALL_PUSH_YN, true)
    }

    fun setAllPushYn(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ALL_PUSH_YN, state).commit()
    }

    /**
     * Returns "" when unset; the elvis turns a null result into "" as well.
     */
    fun getStepCounterDate(context: Context): String {
        return getPreference(context).getString(
            PREF_STEP_SAVE_DATE,
            ""
        ) ?: ""
    }

    fun setStepCounterDate(context: Context, result: String?) {
        getSharedPrefEditor(context).putString(
            PREF_STEP_SAVE_DATE,
            result
        ).apply()
    }

    /**
     * Returns 0L when unset. The setter uses apply(), like the other step-counter writes.
     */
    fun getStepCounterMillis(context: Context): Long {
        return getPreference(context).getLong(PREF_STEP_SAVE_DATE_MILLIS, 0L)
    }

    fun setStepCounterMillis(context: Context, timestamp: Long) {
        getSharedPrefEditor(context).putLong(
            PREF_STEP_SAVE_DATE_MILLIS,
            timestamp
        ).apply()
    }

    /**
     * Always returns a non-null string, which is "" when unset.
     */
    fun getMemberNo(context: Context): String {
        return getPreference(context).getString(
            MEMBER_NO,
            ""
        ) ?: ""
    }

    fun setMemberNo(context: Context, result: String?) {
        getSharedPrefEditor(context).putString(
            MEMBER_NO,
            result
        ).commit()
    }

    /**
     * Returns "" when unset, but the return type stays nullable.
     */
    fun getProfile(context: Context): String? {
        return getPreference(context).getString(
            PROFILE,
            ""
        )
    }

    fun setProfile(context: Context, result: String?) {
        getSharedPrefEditor(context).putString(
            PROFILE,
            result
        ).commit()
    }


    /**
     * Stored as an Int.
     */
    fun setGoalStepCount(context: Context, count: Int) {
        getSharedPrefEditor(context).putInt(ALARM_GOAL_STEP_COUNT, count).commit()
    }

    /**
     * Reads 10000 when no goal was set.
     */
    fun getGoalStepCount(context: Context): Int {
        return getPreference(context).getInt(ALARM_GOAL_STEP_COUNT, 10000)
    }


    fun setGoalIntakeWater(context: Context, intakeWater: Int) {
        getSharedPrefEditor(context).putInt(ALARM_GOAL_INTAKE_WATER, intakeWater).commit()
    }

    /**
     * Reads 1600 when no goal was set.
     */
    fun getGoalIntakeWater(context: Context): Int {
        return getPreference(context).getInt(ALARM_GOAL_INTAKE_WATER, 1600)
    }

    fun setGoalBasicCalorie(context: Context, basicCal: Int) {
        getSharedPrefEditor(context).putInt(ALARM_BASIC_CALORIE, basicCal).commit()
    }

    /**
     * Reads 10000 when unset. This key is separate from the band goal calorie, whose default is
     * 500.
     */
    fun getGoalBasicCalorie(context: Context): Int {
        return getPreference(context).getInt(ALARM_BASIC_CALORIE, 10000)
    }

    fun setGoalStepPopupDate(context: Context, popupDate: String?) {
        getSharedPrefEditor(context).putString(POPUP_GOAL_STEP, popupDate).commit()
    }

    fun getGoalStepPopupDate(context: Context): String? {
        return getPreference(context).getString(
            POPUP_GOAL_STEP,
            ""
        )
    }

    /**
     * True only when the stored popup date string exactly equals DateUtil.getTodayDate(). Example:
     * after the date is saved on one day, the next day's today string no longer matches, so the
     * method returns false again with no further write.
     */
    fun isShownGoalStepPopup(context: Context): Boolean {
        return if (DateUtil.getTodayDate().equals(getGoalStepPopupDate(context)))
            true
        else
            false
    }

    fun setGoalWaterPopupDate(context: Context, popupDate: String?) {
        getSharedPrefEditor(context).putString(
            POPUP_GOAL_INTAKE_WATER,
            popupDate
        ).commit()
    }

    fun getGoalWaterPopupDate(context: Context): String? {
        return getPreference(context).getString(
            POPUP_GOAL_INTAKE_WATER,
            ""
        )
    }

    /**
     * Same same-day test as isShownGoalStepPopup, applied to the water popup date.
     */
    fun isShownGoalWaterPopup(context: Context): Boolean {
        return if (DateUtil.getTodayDate().equals(getGoalWaterPopupDate(context)))
            true
        else
            false
    }

    fun setSleepModeStartTime(context: Context, startTime: Long) {
        //1시간당 3600000L
        getSharedPrefEditor(context).putLong(PREF_START_SLEEP_TIME, startTime).commit()
    }

    fun setSleepModeEndTime(context: Context, endTime: Long) {
        //1시간당 3600000L 7시 25200000L
        getSharedPrefEditor(context).putLong(PREF_END_SLEEP_TIME, endTime).commit()
    }

    /**
     * 82800000 is 23 × 3600000, the 23-hour point on the scale the setters' comments use.
     */
    fun getSleepModeStartTime(context: Context): Long {
        return getPreference(context).getLong(PREF_START_SLEEP_TIME, 82800000L)
    }

    /**
     * Reads the 7-hour value when no end time was saved.
     */
    fun getSleepModeEndTime(context: Context): Long {
        return getPreference(context).getLong(PREF_END_SLEEP_TIME, 25200000L)
    }

    /**
     * A null versionCode is stored as 0L. Any Number is cut down by toLong(), so 3.9 is stored as
     * 3.
     */
    fun setWearVersion(context: Context, versionCode: Number?) {
        val version = versionCode?.toLong() ?: 0L
        getSharedPrefEditor(context).putLong(PREF_WEAR_VERSION_CODE, version)?.commit()
    }

    fun getWearVersion(context: Context): Long {
        return getPreference(context).getLong(PREF_WEAR_VERSION_CODE, 0L)
    }

    /**
     * Only the exact string "Y" gives true; "y", "N" and anything else give false.
     */
    fun setServerWearIsForceYn(context: Context, isForceYn: String) {
        getSharedPrefEditor(context).putBoolean(PREF_WEAR_IS_FORCE_YN, "Y" == isForceYn)?.commit()
    }

    fun getServerWearIsForceYn(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_WEAR_IS_FORCE_YN, false)
    }

    fun setServerWearMinVersion(context: Context, minVersionCode: String?) {
        getSharedPrefEditor(context).putString(PREF_WEAR_MIN_VERSION_CODE, minVersionCode)?.commit()
    }

    /**
     * Returns the string "0" when unset, and the elvis keeps the result non-null.
     */
    fun getServerWearMinVersion(context: Context): String {
        return getPreference(context).getString(PREF_WEAR_MIN_VERSION_CODE, "0") ?: "0"
    }

    /**
     * Returns the commit result.
     */
    fun setUserQrCode(context: Context, userQrCode: String?): Boolean {
        return getSharedPrefEditor(context).putString(USER_QR_CODE_NO, userQrCode).commit()
    }

    fun getUserQrCode(context: Context): String {
        return getPreference(context).getString(USER_QR_CODE_NO, "") ?: ""
    }

    /**
     * True when the stored QR code passes StringUtil.isNotEmpty, so the result depends only on
     * whether setUserQrCode stored a non-empty value.
     */
    fun isVanttUser(context: Context): Boolean {
        val userQrCode = getUserQrCode(context)
        return StringUtil.isNotEmpty(userQrCode)
    }


    /**
     * Unlike isDebugModeYn, this returns the value read back after the optional write, not the
     * argument. With a null argument it only reads, defaulting to false.
     */
    fun isSamsungHealthDataEnabled(
        context: Context,
        enable: Boolean? = null,
    ): Boolean {
        if(enable != null){
            getSharedPrefEditor(context).putBoolean(SAMSUNG_HEALTH_DAYA_YN, enable).commit()
        }
        return getPreference(context).getBoolean(SAMSUNG_HEALTH_DAYA_YN, false)
    }

    /**
     * Sets the band reset flag.
     */
    fun setBandResetState(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_BAND_RESET_STATE, state).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getBandResetState(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_BAND_RESET_STATE, false)
    }

    /**
     * Stores a Long start time; the getter returns 0 when unset.
     */
    fun setExerciseStartTime(context: Context, startTime: Long) {
        getSharedPrefEditor(context).putLong(PREF_REAL_EXCERCISE_START_TIME, startTime).commit()
    }

    fun getExerciseStartTime(context: Context): Long {
        return getPreference(context).getLong(PREF_REAL_EXCERCISE_START_TIME, 0)
    }

    /**
     * Stored under a key spelled differently from the start time key; the getter returns 0 when
     * unset.
     */
    fun setExerciseEndTime(context: Context, endTime: Long) {
        getSharedPrefEditor(context).putLong(PREF_REAL_EXERCISE_END_TIME, endTime).commit()
    }

    fun getExerciseEndTime(context: Context): Long {
        return getPreference(context).getLong(PREF_REAL_EXERCISE_END_TIME, 0)
    }

    /**
     * Replaces the whole stored schedule set.
     */
    fun setExerciseSchedule(context: Context, scheduleList: HashSet<String>) {
        getSharedPrefEditor(context).putStringSet(PREF_EXCERCISE_SCHEDULE, scheduleList).commit()
    }

    /**
     * The non-null default means !! throws only if the platform call returns null.
     */
    fun getExerciseSchedule(context: Context): MutableSet<String> {
        return getPreference(context).getStringSet(
            PREF_EXCERCISE_SCHEDULE,
            HashSet<String>()
        )!!
    }

    /**
     * Serializes the model with Gson; a null model is written as the JSON text "null".
     * getPairedBandInfo returns this raw JSON, not a parsed object.
     */
    fun setPairedBandInfo(context: Context, bandModel: WearDeviceInfo?) {
        val stringModel = Gson().toJson(bandModel)
        getSharedPrefEditor(context).putString(SAVED_BAND_INFO, stringModel).commit()
    }

    /**
     * Returns "" when no band was saved; the caller must parse the JSON itself.
     */
    fun getPairedBandInfo(context: Context): String? {
        return getPreference(context).getString(SAVED_BAND_INFO, "")
    }

    /**
     * The parameter named timeout holds the vibration strength. The getter defaults to 2.
     */
    fun setVibrateStrength(context: Context, timeout: Int) {
        getSharedPrefEditor(context).putInt(PREF_BAND_VIBRATE_STRENGTH, timeout).commit()
    }

    fun getVibrateStrength(context: Context): Int {
        return getPreference(context).getInt(PREF_BAND_VIBRATE_STRENGTH, 2)
    }

    /**
     * The screen timeout defaults to 10 when unset.
     */
    fun setScreenTimeOut(context: Context, timeout: Int) {
        getSharedPrefEditor(context).putInt(PREF_BAND_SCREEN_TIME_OUT, timeout).commit()
    }

    fun getScreenTimeOut(context: Context): Int {
        return getPreference(context).getInt(PREF_BAND_SCREEN_TIME_OUT, 10)
    }

    /**
     * The backlight level defaults to 3 when unset.
     */
    fun setBackLightLevel(context: Context, timeout: Int) {
        getSharedPrefEditor(context).putInt(PREF_BAND_BACK_LIGHT_LEVEL, timeout).commit()
    }

    fun getBackLightLevel(context: Context): Int {
        return getPreference(context).getInt(PREF_BAND_BACK_LIGHT_LEVEL, 3)
    }

    /**
     * Stores a string model as given; the getter returns "" when unset.
     */
    fun setExerciseVoiceAlarmModel(context: Context, voiceModel: String?) {
        getSharedPrefEditor(context).putString(PREF_EXERCISE_VOICE_ALARM_DATA, voiceModel)
            .commit()
    }

    fun getExerciseVoiceAlarmModel(context: Context): String? {
        return getPreference(context).getString(PREF_EXERCISE_VOICE_ALARM_DATA, "")
    }

    /**
     * The voice guide flag defaults to false.
     */
    fun setIsVoiceGuideSetting(context: Context, isVoice: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_EXERCISE_VOICE_GUIDE, isVoice).commit()
    }

    fun getIsVoiceGuideSetting(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_EXERCISE_VOICE_GUIDE, false)
    }

    /**
     * Returns 0 until setExStableHrm has stored a value.
     */
    fun getExStableHrm(context: Context): Int {
        return getPreference(context).getInt(
            PREF_EX_STABLE_HRM,
            0
        )
    }

    fun setExStableHrm(context: Context, hrm: Int) {
        getSharedPrefEditor(context).putInt(PREF_EX_STABLE_HRM, hrm).commit()
    }

    /**
     * Returns 0 when unset. clearBandPreference does not remove this key.
     */
    fun getBandBatteryInfo(context: Context): Int {
        return getPreference(context).getInt(BAND_BATTERY_INFO, 0)
    }

    fun setBandBatteryInfo(context: Context, battery: Int) {
        getSharedPrefEditor(context).putInt(BAND_BATTERY_INFO, battery).commit()
    }

    /**
     * Reads false when unset; clearBandPreference removes this key.
     */
    fun getBandConnected(context: Context): Boolean {
        return getPreference(context).getBoolean(IS_BAND_CONNECTED, false)
    }

    fun setBandConnected(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(IS_BAND_CONNECTED, state).commit()
    }

    /**
     * The water alarm defaults to true when unset.
     */
    fun setIntakeWaterAlarm(context: Context, isChecked: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_WATER_ALARM, isChecked).commit()
    }

    fun getIntakeWaterAlarm(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_WATER_ALARM, true)
    }

    /**
     * The expression body returns the Boolean result of commit().
     */
    fun setFCMToken(context: Context, value: String) = getSharedPrefEditor(context).putString(
        FCM_TOKEN,
        value
    ).commit()

    /**
     * Returns "" when no token has been saved.
     */
    fun getFCMToken(context: Context): String? {
        return getPreference(context).getString(FCM_TOKEN, "")
    }

    /**
     * A null enable throws at the !! before anything is written.
     */
    fun setCoachingAlarm(context: Context, enable: Boolean?) =
        getSharedPrefEditor(context).putBoolean(PREF_COACHING_ALARM, enable!!).commit()

    /**
     * Reads true when unset.
     */
    fun getCoachingAlarm(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_COACHING_ALARM, true)
    }

    /**
     * Writes the literal key that PREF_INPUT_FIRST also names.
     */
    fun setFirstBodyInput(context: Context, isFirst: Boolean) {
        getSharedPrefEditor(context).putBoolean("key_input_first", isFirst).commit()
    }

    /**
     * Reads true until setFirstBodyInput(false) has run.
     */
    fun getFirstBodyInput(context: Context): Boolean {
        return getPreference(context).getBoolean("key_input_first", true)
    }

    /**
     * Stores the current time in milliseconds, not a flag.
     */
    fun setIsDismissNoticePopUp(context: Context) {
        getSharedPrefEditor(context).putLong("key_dismiss_notice", Date().time).commit()
    }

    /**
     * Reads the saved time. 0 means never dismissed, so it returns false. Otherwise it returns
     * true only when DateUtil.isToday says that time is today, so a dismissal made yesterday gives
     * false.
     */
    fun getIsDismissNoticePopUp(context: Context): Boolean {
        val job =
            getPreference(context).getLong(PREF_DISMISS_NOTICE, 0L)


        return if (job == 0L) {
            false
        } else if (DateUtil.isToday(Date(job))) {
            true
        } else {
            false
        }
    }

    fun getKeyboardHeight(context: Context): Int {
        return getPreference(context).getInt(KEYBOARD_HEIGHT, 0)
    }

    /**
     * A null height throws at the !! before anything is written.
     */
    fun setKeyboardHeight(context: Context, height: Int?) =
        getSharedPrefEditor(context).putInt(KEYBOARD_HEIGHT, height!!).commit()

    /**
     * The elvis gives "" when the key is unset or null.
     */
    fun getDeviceFirmwareInfo(context: Context) = getPreference(context).getString(
        DEVICE_FIRMWARE_INFO,
        ""
    ) ?: ""

    fun setDeviceFirmwareInfo(context: Context, firmwareInfo: String?) {
        getSharedPrefEditor(context).putString(DEVICE_FIRMWARE_INFO, firmwareInfo).commit()
    }

    /**
     * Returns "" when unset. The !! throws only if the platform call returns null.
     */
    fun getBandMacAddress(context: Context): String {
        return getPreference(context).getString(DEVICE_MAC_ADDRESS, "")!!
    }

    fun setBandMacAddress(context: Context, macAddress: String?) {
        getSharedPrefEditor(context).putString(DEVICE_MAC_ADDRESS, macAddress).commit()
    }

    /**
     * Uses the same !! and "" default as the MAC address getter.
     */
    fun getDeviceName(context: Context): String {
        return getPreference(context).getString(DEVICE_NAME, "")!!
    }

    fun setDeviceName(context: Context, bandName: String?) {
        getSharedPrefEditor(context).putString(DEVICE_NAME, bandName).commit()
    }

    /**
     * Reads false when unset.
     */
    fun isMissionYn(context: Context): Boolean {
        return getPreference(context).getBoolean(IS_MISSION_USER_YN, false)
    }

    /**
     * Returns the commit result.
     */
    fun setMissionYn(context: Context, isMissionYn: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(IS_MISSION_USER_YN, isMissionYn).commit()
    }

    /**
     * Reads false when unset; clearChallenge removes this key.
     */
    fun isChallengeYn(context: Context): Boolean {
        return getPreference(context).getBoolean(IS_CHALLENGE_USER_YN, false)
    }

    /**
     * Returns the commit result.
     */
    fun setChallengeYn(context: Context, isChallengeYn: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(IS_CHALLENGE_USER_YN, isChallengeYn).commit()
    }

    /**
     * Returns null when unset. A non-null result is the string produced by the setter's
     * DateUtil.format call.
     */
    fun getChallengeProgramStartDate(context: Context): String? {
        return getPreference(context).getString(
            PREF_CHALLENGE_START_DATE,
            null
        )
    }

    /**
     * A null value is stored as null. Any other value goes through DateUtil.format with the
     * patterns "yyyy-MM-dd" and "yyyyMMdd", and whatever that returns is stored. The end-date and
     * mission setters below follow the same rule.
     */
    fun setChallengeProgramStartDate(context: Context, value: String?) {
        if (value == null)
            getSharedPrefEditor(context).putString(
                PREF_CHALLENGE_START_DATE,
                value
            ).commit()
        else
            getSharedPrefEditor(context).putString(
                PREF_CHALLENGE_START_DATE,
                DateUtil.format(value, "yyyy-MM-dd", "yyyyMMdd")
            ).commit()
    }

    fun getChallengeProgramEndDate(context: Context): String? {
        return getPreference(context).getString(
            PREF_CHALLENGE_END_DATE,
            null
        )
    }

    /**
     * Stores null or the DateUtil.format result, the same way as the start date setter.
     */
    fun setChallengeProgramEndDate(context: Context, value: String?) {
        if (value == null)
            getSharedPrefEditor(context).putString(
                PREF_CHALLENGE_END_DATE,
                value
            ).commit()
        else
            getSharedPrefEditor(context).putString(
                PREF_CHALLENGE_END_DATE,
                DateUtil.format(value, "yyyy-MM-dd", "yyyyMMdd")
            ).commit()
    }

    /**
     * Returns null when unset.
     */
    fun getChallengeCompletionDate(context: Context): String? {
        return getPreference(context).getString(
            PREF_CHALLENGE_COMPLETION_DATE,
            null
        )
    }

    /**
     * Stores the value exactly as given, without the reformatting the start and end date setters
     * apply.
     */
    fun setChallengeCompletionDate(context: Context, value: String?): Boolean {
        return getSharedPrefEditor(context).putString(
            PREF_CHALLENGE_COMPLETION_DATE,
            value
        ).commit()
    }

    /**
     * Reads true when unset.
     */
    fun getChallengePushYn(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_CHALLENGE_PUSH_YN, true)
    }

    /**
     * Returns the commit result.
     */
    fun setChallengePushYn(context: Context, value: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(PREF_CHALLENGE_PUSH_YN, value)
            .commit()
    }

    /**
     * Returns null when unset.
     */
    fun getMissionProgramStartDate(context: Context): String? {
        return getPreference(context).getString(
            PREF_MISSION_START_DATE,
            null
        )
    }

    /**
     * Stores null or the DateUtil.format result, the same way as the challenge date setters.
     */
    fun setMissionProgramStartDate(context: Context, value: String?) {
        if (value == null)
            getSharedPrefEditor(context).putString(
                PREF_MISSION_START_DATE,
                value
            ).commit()
        else
            getSharedPrefEditor(context).putString(
                PREF_MISSION_START_DATE,
                DateUtil.format(value, "yyyy-MM-dd", "yyyyMMdd")
            ).commit()
    }

    /**
     * Returns null when unset.
     */
    fun getMissionProgramEndDate(context: Context): String? {
        return getPreference(context).getString(PREF_MISSION_END_DATE, null)
    }

    /**
     * Stores null or the DateUtil.format result.
     */
    fun setMissionProgramEndDate(context: Context, value: String?) {
        if (value == null)
            getSharedPrefEditor(context).putString(PREF_MISSION_END_DATE, value).commit()
        else
            getSharedPrefEditor(context).putString(
                PREF_MISSION_END_DATE,
                DateUtil.format(value, "yyyy-MM-dd", "yyyyMMdd")
            ).commit()
    }

    /**
     * Reads false when unset, unlike the challenge push flag, which defaults to true.
     */
    fun getMissionPushYn(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_MISSION_PUSH_YN, false)
    }

    /**
     * Returns the commit result.
     */
    fun setMissionPushYn(context: Context, value: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(PREF_MISSION_PUSH_YN, value).commit()
    }

    /**
     * Reads false when unset; clearChallenge removes this key.
     */
    fun getChallengeCompletionVisible(context: Context): Boolean {
        return getPreference(context).getBoolean(
            CHALLENGE_COMPLETION_VISIBLE,
            false
        )
    }

    /**
     * Sets the challenge completion visibility flag.
     */
    fun setChallengeCompletionVisible(context: Context, visible: Boolean) {
        getSharedPrefEditor(context).putBoolean(CHALLENGE_COMPLETION_VISIBLE, visible)
            .commit()
    }

    /**
     * The report menu flag defaults to false.
     */
    fun getProgramReportMenuVisible(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_PROGRAM_REPORT_VISIBILITY, false)
    }

    /**
     * Returns the commit result.
     */
    fun setProgramReportMenuVisible(context: Context, value: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(PREF_PROGRAM_REPORT_VISIBILITY, value).commit()
    }

    /**
     * The report point flag defaults to false.
     */
    fun getProgramReportMenuPointVisible(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_PROGRAM_REPORT_POINT_VISIBILITY, false)
    }

    /**
     * Returns the commit result.
     */
    fun setProgramReportMenuPointVisible(context: Context, value: Boolean): Boolean {
        return getSharedPrefEditor(context).putBoolean(PREF_PROGRAM_REPORT_POINT_VISIBILITY, value).commit()
    }

    /**
     * This getter and setMealImageTagChangeTooltipVisible have different names but use the same
     * key. The getter reads true when unset.
     */
    fun getMealCreateTagChangeTooltipVisible(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_MEAL_IMAGE_TAG_CHANGE_TOOLTIP_VISIBILITY, true)
    }

    /**
     * Returns the commit result.
     */
    fun setMealImageTagChangeTooltipVisible(context: Context, value: Boolean): Boolean {
        return getSharedPrefEditor(context)
            .putBoolean(PREF_MEAL_IMAGE_TAG_CHANGE_TOOLTIP_VISIBILITY, value).commit()
    }

    /**
     * Returns 0 when no orientation has been stored.
     */
    fun getBandDisplayOrientation(context: Context): Int {
        return getPreference(context).getInt(PREF_BAND_DISPLAY_ORIENTATION, 0)
    }

    fun setBandDisplayOrientation(context: Context, orientation: Int) {
        getSharedPrefEditor(context).putInt(PREF_BAND_DISPLAY_ORIENTATION, orientation).commit()
    }

    /**
     * Reads 500 when unset. This key is separate from the basic calorie goal.
     */
    fun getBandGoalCalorie(context: Context): Int {
        return getPreference(context).getInt(PREF_GOAL_CALORIE, 500)
    }

    fun setBandGoalCalorie(context: Context, calorie: Int) {
        getSharedPrefEditor(context).putInt(PREF_GOAL_CALORIE, calorie).commit()
    }

    /**
     * Always returns a non-null string, which is "" when unset.
     */
    fun getLastCoachingDate(context: Context): String {
        return getPreference(context).getString(
            LAST_COACHING_DATE,
            ""
        ) ?: ""
    }

    /**
     * Returns the commit result.
     */
    fun setLastCoachingDate(context: Context, date: String?): Boolean {
        return getSharedPrefEditor(context).putString(LAST_COACHING_DATE, date).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getCallInputUserPopup(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_CALL_INPUT_USER_POPUP, false)
    }

    fun setCallInputUserPopup(context: Context, isCall: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_CALL_INPUT_USER_POPUP, isCall).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getCallHomeInfoApi(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_CALL_HOME_INFO_API, false)
    }

    fun setCallHomeInfoApi(context: Context, isCall: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_CALL_HOME_INFO_API, isCall).commit()
    }

    /**
     * Replaces the whole stored set.
     */
    fun setEventPopUpAlarm(context: Context, eventPopUp: Set<String>?) {
        getSharedPrefEditor(context).putStringSet(PREF_EVENT_ALARM, eventPopUp).commit()
    }

    /**
     * Returns null, not an empty set, when unset, so callers must handle null.
     */
    fun getEventPopUpAlarm(context: Context): MutableSet<String>? {
        return getPreference(context).getStringSet(PREF_EVENT_ALARM, null)
    }

    fun setNoticePopUpAlarm(context: Context, noticePopUp: Set<String>?) {
        getSharedPrefEditor(context).putStringSet(PREF_NOTICE_ALARM, noticePopUp).commit()
    }

    /**
     * Also returns null when unset.
     */
    fun getNoticePopUpAlarm(context: Context): MutableSet<String>? {
        return getPreference(context).getStringSet(PREF_NOTICE_ALARM, null)
    }

    /**
     * 밴드 데이터
     * */
    fun getBandSyncInfo(context: Context): Long {
        // Returns 0 when unset. clearBandPreference leaves this key in place.
        return getPreference(context).getLong(BAND_SYNC_INFO, 0)
    }

    fun setBandSyncInfo(context: Context, syncTime: Long) {
        getSharedPrefEditor(context).putLong(BAND_SYNC_INFO, syncTime).commit()
    }

    /**
     * When unset, the getter reads today's date, so a missing value looks the same as one saved
     * today.
     */
    fun getSavedDate(context: Context): String {
        return getPreference(context).getString(
            PREF_SAVE_DATE,
            DateUtil.getTodayDate()
        ) ?: DateUtil.getTodayDate()
    }

    /**
     * Stores the given date string as is.
     */
    fun setSaveToday(context: Context, result: String?) {
        getSharedPrefEditor(context).putString(
            PREF_SAVE_DATE,
            result
        ).commit()
    }

    /**
     * Reads false when unset.
     */
    fun isExerciseModeView(context: Context): Boolean {
        return getPreference(context).getBoolean(
            PREF_BAND_IS_EXERCISE_MODE,
            false
        )
    }

    fun setExerciseModeView(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_BAND_IS_EXERCISE_MODE, state).commit()
    }

    /**
     * Returns 0 when unset.
     */
    fun getBandDisturbPosition(context: Context): Int {
        return getPreference(context).getInt(PREF_DO_NOT_DISTURB_MODE_POSITION, 0)
    }

    fun setBandDisturbPosition(context: Context, position: Int) {
        getSharedPrefEditor(context).putInt(PREF_DO_NOT_DISTURB_MODE_POSITION, position).commit()
    }

    /**
     * Returns 15 when no interval has been stored.
     */
    fun getUrbanPPGInterval(context: Context): Int {
        return getPreference(context).getInt(PREF_URBAN_PPG_INTERVAL, 15)
    }

    /**
     * The parameter named position holds the interval value.
     */
    fun setUrbanPPGInterval(context: Context, position: Int) {
        getSharedPrefEditor(context).putInt(PREF_URBAN_PPG_INTERVAL, position).commit()
    }

    fun setCallBandPairingFailPopup(context: Context, use: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_BAND_PAIRING_FAIL, use).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getCallBandPairingFailPopup(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_BAND_PAIRING_FAIL, false)
    }

    fun setShakeYN(context: Context, use: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_USE_SHAKE, use).commit()
    }

    /**
     * Reads true when unset.
     */
    fun getShakeYN(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_USE_SHAKE, true)
    }

    fun setBandLockerTime(context: Context, time: Int) {
        getSharedPrefEditor(context).putInt(PREF_BAND_LOCKER_TIME, time).commit()
    }

    /**
     * Returns 120 when no locker time has been stored.
     */
    fun getBandLockerTime(context: Context): Int {
        return getPreference(context).getInt(PREF_BAND_LOCKER_TIME, 120)
    }

    /**
     * Reads false when unset.
     */
    fun getBandPushKakao(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_KAKAO, false)
    }

    fun setBandPushKakao(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_KAKAO, state).commit()
    }

    /**
     * The message, call, exercise, medicine and meal band toggles read true when unset. This
     * getter and one other in this group read false.
     */
    fun getBandPushMessage(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_MESSAGE, true)
    }

    fun setBandPushMessage(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_MESSAGE, state).commit()
    }

    fun getBandPushCall(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_PHONE, true)
    }

    fun setBandPushCall(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_PHONE, state).commit()
    }

    /**
     * Reads false when unset.
     */
    fun getBandPushKnox(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_KNOX, false)
    }

    fun setBandPushKnox(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_KNOX, state).commit()
    }

    fun getBandPushExercise(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_EXERCISE, true)
    }

    fun setBandPushExercise(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_EXERCISE, state).commit()
    }

    fun getBandPushMedicine(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_ALARM_TAKE_MEDICINE, true)
    }

    fun setBandPushMedicine(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_ALARM_TAKE_MEDICINE, state).commit()
    }

    fun getBandPushMeal(context: Context): Boolean {
        return getPreference(context).getBoolean(PREF_KEY_ORDER_BAND_MEAL, true)
    }

    fun setBandPushMeal(context: Context, state: Boolean) {
        getSharedPrefEditor(context).putBoolean(PREF_KEY_ORDER_BAND_MEAL, state).commit()
    }

    /**
     * Returns the caller's def set when the key is unset; the returned set is the one the caller
     * passed in.
     */
    fun getFavoriteExercises(context: Context, def: Set<String>): Set<String> {
        return getPreference(context).getStringSet(PREF_FAVORITE_EXEC, def)!!
    }

    /**
     * Replaces the whole stored set.
     */
    fun setFavoriteExercises(context: Context, exec_set: Set<String>?) {
        getSharedPrefEditor(context).putStringSet(PREF_FAVORITE_EXEC, exec_set).commit()
    }

    /**
     * A null stepCount throws at the !!. The write uses apply(), so it reaches disk
     * asynchronously.
     */
    fun setBandStepCount(context: Context, stepCount: Long?) {
        getSharedPrefEditor(context).putLong(BAND_STEP_COUNT, stepCount!!).apply()
    }

    /**
     * Returns 0 when unset.
     */
    fun getBandStepCount(context: Context): Long {
        return getPreference(context).getLong(BAND_STEP_COUNT, 0)
    }

    fun setBandStepCountDate(context: Context, stepCount: String?) {
        getSharedPrefEditor(context).putString(BAND_STEP_COUNT_DATE, stepCount).apply()
    }

    /**
     * Returns "0" when unset.
     */
    fun getBandStepCountDate(context: Context): String {
        return getPreference(context).getString(
            BAND_STEP_COUNT_DATE,
            "0"
        )!!
    }

    /**
     * Same rules as the band setter: a null throws, and the write is asynchronous.
     */
    fun setWearableStepCount(context: Context, stepCount: Long?) {
        getSharedPrefEditor(context).putLong(WEARABLE_STEP_COUNT, stepCount!!).apply()
    }

    /**
     * Returns 0 when unset.
     */
    fun getWearableStepCount(context: Context): Long {
        return getPreference(context).getLong(WEARABLE_STEP_COUNT, 0)
    }

    fun setWearableStepCountDate(context: Context, stepCount: String?) {
        getSharedPrefEditor(context).putString(WEARABLE_STEP_COUNT_DATE, stepCount).apply()
    }

    /**
     * Returns "0" when unset.
     */
    fun getWearableStepCountDate(context: Context): String {
        return getPreference(context).getString(
            WEARABLE_STEP_COUNT_DATE,
            "0"
        )!!
    }

    /**
     * Unlike the band and wearable setters, this one takes a non-null Long, so it needs no !!.
     */
    fun setSamsungHealthStepCount(context: Context, stepCount: Long) {
        getSharedPrefEditor(context).putLong(SAMSUNG_HEALTH_STEP_COUNT, stepCount).apply()
    }

    /**
     * Returns 0L when unset.
     */
    fun getSamsungHealthStepCount(context: Context): Long {
        return getPreference(context).getLong(SAMSUNG_HEALTH_STEP_COUNT, 0L)
    }

    fun setSamsungHealthStepCountDate(context: Context, date: String?) {
        getSharedPrefEditor(context).putString(SAMSUNG_HEALTH_STEP_COUNT_DATE, date).apply()
    }

    /**
     * Returns "0" when unset, like the other step-source date getters.
     */
    fun getSamsungHealthStepCountDate(context: Context): String {
        return getPreference(context).getString(
            SAMSUNG_HEALTH_STEP_COUNT_DATE,
            "0"
        )!!
    }
}
