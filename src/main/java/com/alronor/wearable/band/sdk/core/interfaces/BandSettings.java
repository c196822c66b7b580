package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.UserProfile;
import com.alronor.wearable.band.sdk.core.item.AlarmItem;
import com.alronor.wearable.band.sdk.core.item.BandLanguage;
import com.alronor.wearable.band.sdk.core.item.ExerciseDiplaySettingItem;
import com.alronor.wearable.band.sdk.core.item.FitnessActive;
import com.alronor.wearable.band.sdk.core.item.UnitItem;

import java.util.ArrayList;

/**
 * The Interface BandSettings to set various settings to band.
 */
public interface BandSettings {

	/**
	 * The method for setting steps to band.
	 *
	 * @param step
	 *            the step
	 * @param callback
	 *            the callback
	 */
	public void setBandStep(int step, OnCompleteListener callback);

	/**
	 * The method for setting unit.
	 *
	 * @param unit
	 *            the unit
	 * @param callback
	 *            the callback
	 */
	public void setBandUnitSetting(UnitItem unit, OnCompleteListener callback);

	/**
	 * The method for setting language.
	 *
	 * @param language
	 *            the language
	 * @param callback
	 *            the callback
	 */
	public void setBandLanguageSetting(BandLanguage language, OnCompleteListener callback);

	/**
	 * The method for getting exercise sensor information.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getFitnessSensorInfo(OnCompleteListener callback);

	/**
	 * The method for getting fitness active mode.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getFitnessActive(OnCompleteListener callback);

	/**
	 * The method for setting fitness active mode.
	 *
	 * @param type
	 *            the active mode
	 * @param callback
	 *            the callback
	 */
	public void setFitnessActive(FitnessActive type, OnCompleteListener callback);

	/**
	 * The method for setting the exercise setting to band.
	 *
	 * @param setting
	 *            the exercise display setting item
	 * @param callback
	 *            the callback
	 */
	public void setExerciseDisplaySetting(ExerciseDiplaySettingItem setting, OnCompleteListener callback);

	/**
	 * The method for setting the urban PPG interval.
	 *
	 * @param interval
	 *            the PPG measuring interval
	 * @param callback
	 *            the callback
	 */
	public void setUrbanPPGInterval(int interval, OnCompleteListener callback);

	/**
	 * The method for setting the urban step interval.
	 *
	 * @param step
	 *            the step interval
	 * @param callback
	 *            the callback
	 */
	public void setUrbanStepIntervalSetting(int step, OnCompleteListener callback);

	/**
	 * The method for setting heart rate warning alarm.
	 *
	 * @param heartRate
	 *            the heart rate
	 * @param enable
	 *            true for the On, and false for the Off
	 * @param callback
	 *            the callback
	 */
	public void setWarningHeartRate(int heartRate, boolean enable, OnCompleteListener callback);

	/**
	 * The method for setting Exercise PPG interval.
	 *
	 * @param enable
	 *            the enable
	 * @param callback
	 *            the callback
	 */
	public void setExercisePPGInterval(boolean enable, OnCompleteListener callback);

	/**
	 * The method for getting the exercise ppg interval.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getPPGInterval(OnCompleteListener callback);

	/**
	 * The method for setting time format.
	 *
	 * @param mode
	 *            the mode
	 * @param callback
	 *            the callback
	 */
	public void setTimeFormatSetting(int mode, OnCompleteListener callback);

	/**
	 * The method for setting the motion alarm.
	 *
	 * @param enabled
	 *            the enabled
	 * @param period
	 *            the sleep alarm time (two bytes)
	 * @param callback
	 *            the callback
	 */
	public void setSleepAlarmSetting(boolean enabled, int period, OnCompleteListener callback);

	/**
	 * The method for check alarm settings of eatting.
	 *
	 * @param position
	 *            the position
	 * @param callback
	 *            the callback
	 */
	public void getAlarmEattingTime(int position, OnCompleteListener callback);

	/**
	 * The method for check alarm settings of medicine.
	 *
	 * @param position
	 *            the position
	 * @param callback
	 *            the callback
	 */
	public void getAlarmMedicineTime(int position, OnCompleteListener callback);

	/**
	 * The method for check the background light.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getBackLightLevel(OnCompleteListener callback);

	/**
	 * The method for setting alarm settings for eatting.
	 *
	 * @param alarmList
	 *            the alarm list
	 * @param callback
	 *            the callback
	 */
	public void setAlarmEattingTime(ArrayList<AlarmItem> alarmList, OnCompleteListener callback);

	/**
	 * The method for setting alarm settings for medicine.
	 *
	 * @param alarmList
	 *            the alarm list
	 * @param callback
	 *            the callback
	 */
	public void setAlarmMedicineTime(ArrayList<AlarmItem> alarmList, OnCompleteListener callback);

	/**
	 * The method for checking alarm exercise time.
	 *
	 * @param type
	 *            the type
	 * @param callback
	 *            the callback
	 */
	public void getAlarmExerciseInfo(int type, OnCompleteListener callback);

	/**
	 * The method for setting alarm settings for exercise.
	 *
	 * @param alarmList
	 *            the alarm list
	 * @param callback
	 *            the callback
	 */
	public void setAlarmExerciseTime(ArrayList<AlarmItem> alarmList, OnCompleteListener callback);

	/**
	 * The method for setting on of do not disturb alarm for sleep.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setDoNotDisturbAlarmSettingOn(OnCompleteListener callback);

	/**
	 * The method for setting off of do not disturb alarm for sleep.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setDoNotDisturbAlarmSettingOff(OnCompleteListener callback);

	/**
	 * The method for setting sleep time.
	 *
	 * @param startHour
	 *            the start hour
	 * @param startMin
	 *            the start min
	 * @param endHour
	 *            the end hour
	 * @param endMin
	 *            the end min
	 * @param callback
	 *            the callback
	 */
	public void setSleepTimeSetting(int startHour, int startMin, int endHour, int endMin, OnCompleteListener callback);

	/**
	 * The method for setting sleep start time.
	 *
	 * @param startTime
	 *            the start time
	 * @param callback
	 *            the callback
	 */
	public void setSleepStartTime(int startTime, OnCompleteListener callback);

	/**
	 * The method for setting sleep end time.
	 *
	 * @param endTime
	 *            the end time
	 * @param callback
	 *            the callback
	 */
	public void setSleepEndTime(int endTime, OnCompleteListener callback);

	/**
	 * The method for getting eco mode.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getEcoMode(OnCompleteListener callback);

	/**
	 * Getting Band's firmware information.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getFirmwareVersion(OnCompleteListener callback);

	/**
	 * The method for setting back light level.
	 *
	 * @param value
	 *            the value
	 * @param callback
	 *            the callback
	 */
	public void setBackLightLevel(int value, OnCompleteListener callback);

	/**
	 * The method for setting screen time out.
	 *
	 * @param time
	 *            the screen time-out
	 * @param callback
	 *            the callback
	 */
	public void setScreenTimeOut(int time, OnCompleteListener callback);

	/**
	 * The method for getting home screen mode.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getHomeScreenMode(OnCompleteListener callback);

	/**
	 * The method for initializing the band.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setBandInit(OnCompleteListener callback);

	/**
	 * The method for resetting the band.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setBandReset(OnCompleteListener callback);

	/**
	 * Sets the tilt setting.
	 *
	 * @param mode
	 *            the mode
	 * @param callback
	 *            the callback
	 */
	public void setTiltSetting(boolean mode, OnCompleteListener callback);

	/**
	 * The method for getting the stable heart rate.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getExStableHeartRate(OnCompleteListener callback);

	/**
	 * Do-not-disturb mode passed as an int. This is separate from setDoNotDisturbAlarmSettingOn
	 * and Off, which take no argument. The signature puts no range on mode, so any range check
	 * belongs to the implementation.
	 */
	public void setAlarmDoNotDisturb(int mode, OnCompleteListener callback);

	/**
	 * Setter paired with getHomeScreenMode. The mode int is passed as given, and the outcome comes
	 * back through the callback, as for every setter in this interface.
	 */
	public void setHomeScreenMode(int mode, OnCompleteListener callback);

	/**
	 * Returns void like the other getters here, so the strength value can reach the caller only
	 * through the callback.
	 */
	public void getVibratorStrength(OnCompleteListener callback);

	/**
	 * Strength is a plain int with no declared range. It pairs with getVibratorStrength.
	 */
	public void setVibratorStrength(int strength, OnCompleteListener callback);

	/**
	 * For setting the name of the band.
	 *
	 * @param name
	 *            the name
	 * @param callback
	 *            the callback
	 */
	public void setBandNameChange(byte[] name, OnCompleteListener callback);

	/**
	 * The method for setting custom content.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setCustomContent(int displayTime, boolean isVibrate, boolean isStorageType, byte[] customContent, OnCompleteListener callback);

	/**
	 * Turns vibration on band disconnect on or off. It takes a boolean, while most other modes
	 * here are ints.
	 */
	public void setBandDisconnectVibration(boolean enable, OnCompleteListener callback);

	/**
	 * Direction is an int with no declared range. The callback reports the outcome.
	 */
	public void setBandDisplayOrientation(int direction, OnCompleteListener callback);

	/**
	 * Reads NFC info from the Band.
	 *
	 * @param callback
	 *            the callback
	 */
	public void readNFCInfo(OnCompleteListener callback);

	/**
	 * Writes the NFC info with the text.
	 *
	 * @param text
	 *            the text
	 * @param callback
	 *            the callback
	 */
	public void writeNFCInfo(String text, OnCompleteListener callback);

	/**
	 * Sets the RTC(Real Time Clock) with OS system time.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setRTC(OnCompleteListener callback);

	/**
	 * Gets the water lock status.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getWaterLockStatus(OnCompleteListener callback);

	/**
	 * Gets the screen time out.
	 *
	 * @param callback
	 *            the callback
	 */
	public void getScreenTimeOut(OnCompleteListener callback);

	/**
	 * Firmware update from a file path; the overload below takes the image bytes instead. The
	 * interface declares no cancel or progress method, so the single callback is the only
	 * feedback.
	 */
	public void setBandFirmwareUpdate(String path, OnCompleteListener callback);

	/**
	 * Overload that takes the whole firmware image as a byte array, so the full image must be held
	 * in memory before the call.
	 */
	public void setBandFirmwareUpdate(byte[] data, OnCompleteListener callback);

	/**
	 * The method for setting the Band's enter time.
	 *
	 * @param time
	 *            the time
	 * @param callback
	 *            the callback
	 */
	public void setEnterTime(int time, OnCompleteListener callback);

	/**
	 * This sets your profile information.
	 *
	 * @param userInfo
	 *            the user info
	 * @param callback
	 *            the callback
	 */
	public void setUserProfileChanged(UserProfile userInfo, OnCompleteListener callback);

	/**
	 * Registers BandSettingListener to response of Band.
	 *
	 * @param listener
	 *            the listener
	 */
	public void registerBandSettingListener(BandSettingListener listener);

	/**
	 * Unregisters BandSettingListener to response of Band.
	 */
	public void unRegisterBandSettingListener();

}
