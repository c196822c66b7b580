/*
 * Typed static getters and setters over the app's default SharedPreferences, each tied to one
 * fixed key string and its own fallback value. Every public method first calls ensureInitialized,
 * which caches the preferences and one shared Editor in static fields on first use. After that
 * first call, Contexts passed to later calls are not consulted. Each setter puts one value and
 * commits it at once, so no change is left pending on the shared Editor between calls. clear wipes
 * every key and then restores the tutorial flag, and clearBandPreference drops only a fixed list
 * of band keys.
 */
package care.shp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import care.shp.SHPApplication;
import care.shp.model.server.QuickMenuList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class PreferencesUtil {

	/**
	 * Filled once, by the first call of any public method, from the Context passed to that call.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * One Editor is reused by every setter. This works because each put is followed by its own
	 * commit, so nothing staged by one method leaks into another's write.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * Lazily fills both static fields and does nothing once they are set. Every public method
	 * calls this before touching either field, which would otherwise still be null.
	 */
	private static void ensureInitialized(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		if (editor == null) {
			editor = sharedPreferences.edit();
			editor.apply();
		}
	}

	/**
	 * 환경 설정 값  초기화
	 */
	public static void clear(Context context) {
		// Clear is staged and committed as its own write, so the tutorial flag is briefly absent
		// until the second commit below.
		ensureInitialized(context);

		// Removes every key this class knows, including both tokens, the band data, the goals and
		// the tutorial flag.
		editor.clear();
		editor.commit();

		// After a reset, isTutorialComplete reports true instead of its default of false.
		setTutorialComplete(context, true);
	}

	/**
	 * 환경 설정 Band 관련 설정값 초기화
	 */
	public static void clearBandPreference(Context context) {
		ensureInitialized(context);

		// Removes 16 band-related keys in a single commit. Afterwards the getters return their
		// fallbacks, for example 120 for the locker time, 15 for the PPG interval and true for the
		// five band push flags. bandVersion, bandSyncInfo, bandBatteryInfo and
		// key_band_reset_state are not in the list and keep their values.
		editor.remove("isBandConnected")
				.remove("bandFirmwareInfo")
				.remove("bandMacAddress")
				.remove("bandName")
				.remove("pref_urban_ppg_interval")
				.remove("pref_start_sleep_time")
				.remove("pref_end_sleep_time")
				.remove("key_home_order_band_phone")
				.remove("key_home_order_band_message")
				.remove("key_home_order_band_exercise")
				.remove("key_home_order_band_meal")
				.remove("key_home_order_band_alarm_take_medicine")
				.remove("pref_do_not_disturb_mode_position")
				.remove("CheckBandFirmware")
				.remove("key_band_display_orientation")
				.remove("pref_band_locker_time")
				.commit();
	}


	public static String getAccessToken(Context context) {
		// Falls back to an empty string when no token is stored, including after clear.
		ensureInitialized(context);

		return sharedPreferences.getString("access_token", "");
	}

	public static void setAccessToken(Context context, String value) {
		ensureInitialized(context);

		// commit writes to storage synchronously on the calling thread and returns whether it
		// succeeded. That result is ignored here and in every other setter.
		editor.putString("access_token", value).commit();
	}

	public static String getRefreshToken(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getString("refresh_token", "");
	}

	public static void setRefreshToken(Context context, String value) {
		ensureInitialized(context);

		editor.putString("refresh_token", value).commit();
	}

	public static boolean getStatusBarNoti(Context context) {
		// The key is "pedometer_foreground_off" and the fallback is true. The value is stored and
		// returned unchanged, with no inversion.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("pedometer_foreground_off", true);
	}

	public static void setStatusBarNoti(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("pedometer_foreground_off", value).commit();
	}

	// 설정 목표 수치
	public static int getGoalStepCount(Context context) {
		// Goal step count. Falls back to 10000 when it has never been set.
		ensureInitialized(context);

		return sharedPreferences.getInt("alarm_goal_step_count", 10000);
	}

	public static void setGoalStepCount(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("alarm_goal_step_count", value).commit();
	}

	public static int getGoalBasicCalorie(Context context) {
		// The fallback is also 10000, the same number as the step goal.
		ensureInitialized(context);

		return sharedPreferences.getInt("alarm_basic_calorie", 10000);
	}

	public static void setGoalBasicCalorie(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("alarm_basic_calorie", value).commit();
	}

	public static int getGoalIntakeWater(Context context) {
		// Falls back to 1600 until a water goal is stored.
		ensureInitialized(context);

		return sharedPreferences.getInt("alarm_goal_intake_water", 1600);
	}

	public static void setGoalIntakeWater(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("alarm_goal_intake_water", value).commit();
	}

	public static boolean getGoalWaterNotiCalled(Context context) {
		// Flag under PREF_WATER_CHECKER. It starts false and only changes when a caller stores a
		// new value.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("PREF_WATER_CHECKER", false);
	}

	public static void setGoalWaterNotiCalled(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("PREF_WATER_CHECKER", value).commit();
	}

	public static boolean getGoalStepNotiPush(Context context) {
		// Unlike the two checker flags, this push flag under PREF_10000_STEP_PUSH falls back to
		// true.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("PREF_10000_STEP_PUSH", true);
	}

	public static void setGoalStepNotiPush(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("PREF_10000_STEP_PUSH", value).commit();
	}

	public static boolean getGoalNotiCalled(Context context) {
		// Step checker flag under PREF_10000_STEP_CHECKER, false until set.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("PREF_10000_STEP_CHECKER", false);
	}

	public static void setGoalNotiCalled(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("PREF_10000_STEP_CHECKER", value).commit();
	}

	public static String getBandMacAddress(Context context) {
		// Stored under bandMacAddress, which clearBandPreference removes, so this returns an empty
		// string after a band reset.
		ensureInitialized(context);

		return sharedPreferences.getString("bandMacAddress", "");
	}

	public static void setBandMacAddress(Context context, String value) {
		ensureInitialized(context);

		editor.putString("bandMacAddress", value).commit();
	}

	public static String getBandName(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getString("bandName", "");
	}

	public static void setBandName(Context context, String value) {
		ensureInitialized(context);

		editor.putString("bandName", value).commit();
	}

	public static String getBandFirmwareInfo(Context context) {
		// bandFirmwareInfo is also one of the keys clearBandPreference removes.
		ensureInitialized(context);

		return sharedPreferences.getString("bandFirmwareInfo", "");
	}

	public static void setBandFirmwareInfo(Context context, String value) {
		ensureInitialized(context);

		editor.putString("bandFirmwareInfo", value).commit();
	}

	public static long getBandSyncInfo(Context context) {
		// Long value under bandSyncInfo, 0 when unset. clearBandPreference does not remove it, so
		// it survives a band reset; clear does remove it.
		ensureInitialized(context);

		return sharedPreferences.getLong("bandSyncInfo", 0);
	}

	public static void setBandSyncInfo(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("bandSyncInfo", value).commit();
	}

	public static int getBandBatteryInfo(Context context) {
		// Integer under bandBatteryInfo, 0 when unset. It is likewise kept by clearBandPreference.
		ensureInitialized(context);

		return sharedPreferences.getInt("bandBatteryInfo", 0);
	}

	public static void setBandBatteryInfo(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("bandBatteryInfo", value).commit();
	}

	public static void setBandConnected(Context context, boolean value) {
		// isBandConnected is removed by clearBandPreference, so after a band reset
		// getBandConnected returns false.
		ensureInitialized(context);

		editor.putBoolean("isBandConnected", value).commit();
	}

	public static boolean getBandConnected(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("isBandConnected", false);
	}

	public static void setBandVersion(Context context, String value) {
		// bandVersion is not removed by clearBandPreference.
		ensureInitialized(context);

		editor.putString("bandVersion", value).commit();
	}

	public static String getBandVersion(Context context) {
		ensureInitialized(context);

		// When nothing is stored, the fixed code string "C03101" is returned rather than an empty
		// string.
		return sharedPreferences.getString("bandVersion", "C03101");
	}

	public static int getBandDisturbPosition(Context context) {
		// Do-not-disturb position. Falls back to 0 and is cleared with the band keys.
		ensureInitialized(context);

		return sharedPreferences.getInt("pref_do_not_disturb_mode_position", 0);
	}

	public static void setBandDisturbPosition(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("pref_do_not_disturb_mode_position", value).commit();
	}

	public static int getBandLockerTime(Context context) {
		// Falls back to 120 and is reset to that by clearBandPreference.
		ensureInitialized(context);

		return sharedPreferences.getInt("pref_band_locker_time", 120);
	}

	public static void setBandLockerTime(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("pref_band_locker_time", value).commit();
	}

	public static int getUrbanPPGInterval(Context context) {
		// Falls back to 15 and is cleared with the other band keys.
		ensureInitialized(context);

		return sharedPreferences.getInt("pref_urban_ppg_interval", 15);
	}

	public static void setUrbanPPGInterval(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("pref_urban_ppg_interval", value).commit();
	}

	public static boolean getBandPushCall(Context context) {
		// This and the message, exercise, meal and medicine flags below all fall back to true. All
		// five keys are in clearBandPreference's list, so a band reset turns every one back on.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_home_order_band_phone", true);
	}

	public static void setBandPushCall(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_home_order_band_phone", value).commit();
	}

	public static void setBandPushMessage(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_home_order_band_message", value).commit();
	}

	public static boolean getBandPushMessage(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_home_order_band_message", true);
	}

	public static void setBandPushExercise(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_home_order_band_exercise", value).commit();
	}

	public static boolean getBandPushExercise(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_home_order_band_exercise", true);
	}

	public static void setBandPushMeal(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_home_order_band_meal", value).commit();
	}

	public static boolean getBandPushMeal(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_home_order_band_meal", true);
	}

	public static boolean getBandPushMedicine(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_home_order_band_alarm_take_medicine", true);
	}

	public static void setBandPushMedicine(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_home_order_band_alarm_take_medicine", value).commit();
	}

	public static boolean getBandResetState(Context context) {
		// key_band_reset_state falls back to false and is not among the keys clearBandPreference
		// removes.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_band_reset_state", false);
	}

	public static void setBandResetState(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("key_band_reset_state", value).commit();
	}

	public static String getProfile(Context context) {
		// Stored and returned as an opaque string, falling back to an empty string.
		ensureInitialized(context);

		return sharedPreferences.getString("profile", "");
	}

	public static void setProfile(Context context, String value) {
		ensureInitialized(context);

		editor.putString("profile", value).commit();
	}

	public static int getStepCounter(Context context) {
		// Integer under key_step_counter_raw_count, 0 when unset.
		ensureInitialized(context);

		return sharedPreferences.getInt("key_step_counter_raw_count", 0);
	}

	public static void setStepCounter(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("key_step_counter_raw_count", value).commit();
	}

	public static String getSaveToday(Context context) {
		// The fallback is whatever CommonUtil.getTodayDate() returns at the moment of the call. An
		// unset key therefore reads as the current day on every call rather than as one fixed
		// value.
		ensureInitialized(context);

		return sharedPreferences.getString("pref_save_date", CommonUtil.getTodayDate());
	}

	public static void setSaveToday(Context context, String value) {
		ensureInitialized(context);

		editor.putString("pref_save_date", value).commit();
	}

	public static String getStepSaveDate(Context context) {
		// Same fallback rule as getSaveToday, but under its own key, pref_step_save_date.
		ensureInitialized(context);

		return sharedPreferences.getString("pref_step_save_date", CommonUtil.getTodayDate());
	}

	public static void setStepSaveDate(Context context, String value) {
		ensureInitialized(context);

		editor.putString("pref_step_save_date", value).commit();
	}

	public static long getStepSaveMillisecond(Context context) {
		// Falls back to System.currentTimeMillis(). If nothing was saved, elapsed time computed
		// against now comes out near zero.
		ensureInitialized(context);

		return sharedPreferences.getLong("pref_step_save_millisec", System.currentTimeMillis());
	}

	public static void setStepSaveMillisecond(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("pref_step_save_millisec", value).commit();
	}

	public static long getSleepModeStartTime(Context context) {
		// Start and end are stored as separate long keys with their own fallbacks. Both are
		// removed by clearBandPreference.
		ensureInitialized(context);

		return sharedPreferences.getLong("pref_start_sleep_time", 82800000L);
	}

	public static void setSleepModeStartTime(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("pref_start_sleep_time", value).commit();
	}

	public static long getSleepModeEndTime(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getLong("pref_end_sleep_time", 25200000L);
	}

	public static void setSleepModeEndTime(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("pref_end_sleep_time", value).commit();
	}

	public static void setExerciseModeView(Context context, boolean value) {
		// Exercise-mode flag, false until set.
		ensureInitialized(context);

		editor.putBoolean("pref_exercise_mode", value).commit();
	}

	public static boolean isExerciseModeView(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("pref_exercise_mode", false);
	}

	public static long getExerciseStartTime(Context context) {
		// The key is spelled "pref_real_excercise_start_time", unlike the end key's "exercise".
		// Anything reading these keys directly must use each spelling exactly as written.
		ensureInitialized(context);

		return sharedPreferences.getLong("pref_real_excercise_start_time", 0);
	}

	public static void setExerciseStartTime(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("pref_real_excercise_start_time", value).commit();
	}

	public static long getExerciseEndTime(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getLong("pref_real_exercise_end_time", 0);
	}

	public static void setExerciseEndTime(Context context, long value) {
		ensureInitialized(context);

		editor.putLong("pref_real_exercise_end_time", value).commit();
	}

	public static boolean getIsVoiceGuideSetting(Context context) {
		// Voice-guide flag, false until set.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("pref_exercise_voice_guide", false);
	}

	public static void setIsVoiceGuideSetting(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("pref_exercise_voice_guide", value).commit();
	}

	public static String getExerciseVoiceAlarmModel(Context context) {
		// Raw string under pref_exercise_voice_alarm_data, falling back to an empty string.
		ensureInitialized(context);

		return sharedPreferences.getString("pref_exercise_voice_alarm_data", "");
	}

	public static void setExerciseVoiceAlarmModel(Context context, String value) {
		ensureInitialized(context);

		editor.putString("pref_exercise_voice_alarm_data", value).commit();
	}

	public static void setTutorialComplete(Context context, boolean value) {
		// clear also calls this with true right after wiping the store.
		ensureInitialized(context);

		editor.putBoolean("key_tutorial_complete", value).commit();
	}

	public static boolean isTutorialComplete(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_tutorial_complete", false);
	}

	public static void setAvailablePoint(Context context, int value) {
		// Integer under key_point, 0 when unset.
		ensureInitialized(context);

		editor.putInt("key_point", value).commit();
	}

	public static int getAvailablePoint(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getInt("key_point", 0);
	}

	public static void setFirstBodyInput(Context context, boolean value) {
		// Falls back to true, so it reads true until a caller stores false.
		ensureInitialized(context);

		editor.putBoolean("key_input_first", value).commit();
	}

	public static boolean getFirstBodyInput(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_input_first", true);
	}

	public static void setIntakeWaterAlarm(Context context, boolean value) {
		// Water alarm flag. Falls back to true when unset.
		ensureInitialized(context);

		editor.putBoolean("key_water_alarm", value).commit();
	}

	public static boolean getIntakeWaterAlarm(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_water_alarm", true);
	}

	public static void setEventPopUpAlarm(Context context, Set<String> value) {
		// Stores the given set under key_event_alarm. The set returned by getStringSet should not
		// be modified in place; store a new set through this setter instead.
		ensureInitialized(context);

		editor.putStringSet("key_event_alarm", value).commit();
	}

	public static Set<String> getEventPopUpAlarm(Context context) {
		ensureInitialized(context);

		// Returns null, not an empty set, when the key is absent, so callers need a null check.
		return sharedPreferences.getStringSet("key_event_alarm", null);
	}

	public static void setNoticePopUpAlarm(Context context, Set<String> value) {
		// Same storage rules as the event set, under key_notice_alarm.
		ensureInitialized(context);

		editor.putStringSet("key_notice_alarm", value).commit();
	}

	public static Set<String> getNoticePopUpAlarm(Context context) {
		ensureInitialized(context);

		// Also returns null when nothing has been stored.
		return sharedPreferences.getStringSet("key_notice_alarm", null);
	}

	public static void setMealSurvey(Context context, String value) {
		// Meal survey string under key_meal_survey, falling back to an empty string.
		ensureInitialized(context);

		editor.putString("key_meal_survey", value).commit();
	}

	public static String getMealSurvey(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getString("key_meal_survey", "");
	}

	public static void setQuickMenu(Context context, List<QuickMenuList> value) {
		ensureInitialized(context);

		// Uses the application's shared Gson so that getQuickMenu parses with the same
		// configuration it was written with.
		Gson gson = SHPApplication.getInstance().getGson();
		String json = gson.toJson(value);

		editor.putString("input_quick_menu", json).commit();
	}

	public static List<QuickMenuList> getQuickMenu(Context context) {
		ensureInitialized(context);

		String json = sharedPreferences.getString("input_quick_menu", "");
		// The anonymous TypeToken subclass keeps the generic element type through erasure. Gson
		// then builds QuickMenuList objects instead of generic maps for each list entry.
		Type type = new TypeToken<List<QuickMenuList>>() {
		}.getType();

		return SHPApplication.getInstance().getGson().fromJson(json, type);
	}

	public static void setFrequentExercise(Context context, String value) {
		// Frequent exercise code string under pref_frequent_exercise.
		ensureInitialized(context);

		editor.putString("pref_frequent_exercise", value).commit();
	}

	public static String getFrequentExercise(Context context) {
		ensureInitialized(context);

		// Falls back to the fixed code "EH0211". The Fn variant below falls back to "C05703".
		return sharedPreferences.getString("pref_frequent_exercise", "EH0211");
	}

	public static void setFrequentExerciseFn(Context context, String value) {
		ensureInitialized(context);

		editor.putString("pref_frequent_exercise_fn", value).commit();
	}

	public static String getFrequentExerciseFn(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getString("pref_frequent_exercise_fn", "C05703");
	}

	public static void setGlucoseLastSequenceNumber(Context context, int value) {
		// Glucose sequence number and device address use separate keys. They fall back to 0 and an
		// empty string, and neither is in the band reset list.
		ensureInitialized(context);

		editor.putInt("glucose_data_last_sequence", value).commit();
	}

	public static void setGlucoseDeviceAddress(Context context, String value) {
		ensureInitialized(context);

		editor.putString("glucose_device_address", value).commit();
	}

	public static int getGlucoseLastSequenceNumber(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getInt("glucose_data_last_sequence", 0);
	}

	public static String getGlucoseDeviceAddress(Context context) {
		ensureInitialized(context);

		return sharedPreferences.getString("glucose_device_address", "");
	}

	public static boolean isCheckWelstoryDB(Context context) {
		// Stored under CheckWelstoryDB, false until set, and kept by clearBandPreference.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("CheckWelstoryDB", false);
	}

	public static void setCheckWelstoryDB(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("CheckWelstoryDB", value).commit();
	}

	public static boolean isCheckBandFirmware(Context context) {
		// CheckBandFirmware falls back to false and is one of the keys clearBandPreference
		// removes.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("CheckBandFirmware", false);
	}

	public static void setCheckBandFirmware(Context context, boolean value) {
		ensureInitialized(context);

		editor.putBoolean("CheckBandFirmware", value).commit();
	}

	public static int getBandDisplayOrientation(Context context) {
		// Integer under key_band_display_orientation, 0 when unset, and cleared by
		// clearBandPreference.
		ensureInitialized(context);

		return sharedPreferences.getInt("key_band_display_orientation", 0);
	}

	public static void setBandDisplayOrientation(Context context, int value) {
		ensureInitialized(context);

		editor.putInt("key_band_display_orientation", value).commit();
	}

	public static boolean getCallInputUserPopup(Context context) {
		// Popup flag under key_call_input_user_popup, false until set.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("key_call_input_user_popup", false);
	}

	public static void setCallInputUserPopup(Context context, boolean status) {
		ensureInitialized(context);

		editor.putBoolean("key_call_input_user_popup", status).commit();
	}

	public static boolean getCallHomeInfoApi(Context context) {
		// Falls back to false until a caller stores true.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("pref_call_home_info_api", false);
	}

	public static void setCallHomeInfoApi(Context context, boolean status) {
		ensureInitialized(context);

		editor.putBoolean("pref_call_home_info_api", status).commit();
	}

	public static boolean getShakeYN(Context context) {
		// Falls back to true. ShakeUtil reads this in its constructor and in setOnOff, and a false
		// here keeps its sensor listener from registering.
		ensureInitialized(context);

		return sharedPreferences.getBoolean("pref_use_shake", true);
	}

	public static void setShakeYN(Context context, boolean status) {
		ensureInitialized(context);

		editor.putBoolean("pref_use_shake", status).commit();
	}
}
