package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;

/**
 * The Interface handling notification.
 */
public interface BandNotifications {

	/**
	 * The method for setting call notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setCallNotification(OnCompleteListener callback);

	/**
	 * The caller number arrives as raw bytes, not a String, so the caller controls any character
	 * encoding. The result is reported only through the callback, as the method returns void.
	 */
	public void callRinging(byte[] callerNumber, OnCompleteListener callback);

	/**
	 * The method for setting off-hook of call notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void callOffhook(OnCompleteListener callback);

	/**
	 * The method for setting SMS notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setSMSNotification(OnCompleteListener callback);

	/**
	 * SMS overload that takes the source app and the message text as Strings. It overloads
	 * setSMSNotification(OnCompleteListener); setSmsNotification(byte[], ...) differs in letter
	 * case, so it is a separate method, not an overload.
	 */
	public void setSMSNotification(String app, String text, OnCompleteListener callback);

	/**
	 * The method for setting SMS notification.
	 *
	 * @param data
	 *            the data
	 * @param callback
	 *            the callback
	 */
	public void setSmsNotification(byte[] data, OnCompleteListener callback);

	/**
	 * The method for setting SNS notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setSnsNotification(String snsName, String notiName, boolean enable, OnCompleteListener callback);
	/**
	 * The method for setting Schedule notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setScheduleNotification(byte[] data, OnCompleteListener callback);

	/**
	 * The method for setting weather of sns notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setWeather(byte[] data, OnCompleteListener callback);

	/**
	 * The method for setting app notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void appNoti(OnCompleteListener callback);

	/**
	 * The method for setting exercise goal of exercise notification.
	 *
	 * @param mode
	 *            the mode
	 * @param goal
	 *            the goal
	 * @param callback
	 *            the callback
	 */
	public void goalNoti(int mode, ExerciseGoalItem goal, OnCompleteListener callback);

	/**
	 * goalNoti overload with no mode and no ExerciseGoalItem. It takes only the callback, unlike
	 * the form above.
	 */
	public void goalNoti(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of exercise notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmExercise(OnCompleteListener callback);

	/**
	 * The method for setting goal of eatting notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmEatting(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of medicine notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmMedicine(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of sleep start notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmSleepStart(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of sleep end notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmSleepEnd(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of setting on notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmSettingOn(OnCompleteListener callback);

	/**
	 * The method for setting goal alarm of setting off notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setAlarmSettingOff(OnCompleteListener callback);

	/**
	 * The method for setting SMS notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void sms(OnCompleteListener callback);

	/**
	 * The method for setting Kakao notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void setKaKaoNotification(OnCompleteListener callback);

	/**
	 * The method for getting battery info.
	 *
	 * @param callback
	 *            the callback
	 */
	public void batteryInfoReq(OnCompleteListener callback);

	/**
	 * The method for setting knox notification.
	 *
	 * @param callback
	 *            the callback
	 */
	public void callKnoxNotification(OnCompleteListener callback);

	/**
	 * Has the same signature as callKnoxNotification: only a callback and no data. Only the method
	 * name tells the two apart.
	 */
	public void setKnoxNotification(OnCompleteListener callback);

	/**
	 * The method for registering band notification listener of the interface.
	 *
	 * @param listener
	 *            the listener
	 */
	public void registerBandNotificationListener(BandNotificationListener listener);

	/**
	 * The method for unregistering band notification listener of the
	 * interface.
	 */
	public void unRegisterBandNotificationListener();
}
