package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface UrbanMode to set urban functions to band.
 */
public interface UrbanMode {

	/**
	 * The method for getting urban information.
	 * @param callback
	 *            the callback
	 */
	public void getUrbanInfo(OnCompleteListener callback);

	/**
	 * Gets the urban info sync.
	 * @param callback
	 *            the callback
	 */
	public void getUrbanInfoSync(OnCompleteListener callback);

	/**
	 * Gets the urban ppg info sync.
	 * @param callback
	 *            the callback
	 */
	public void getUrbanPPGInfoSync(OnCompleteListener callback);

	/**
	 * Gets the sleep status : On/Off
	 * @param callback
	 *            the callback
	 */
	public void getSleepStatus(OnCompleteListener callback);

	/**
	 * This enables real time Pedometer information.
	 * @param onoff
	 *            the on/off
	 */
	public void setRealTimePedoInfo(boolean onoff);

	/**
	 * Sets the offset time.
	 */
	public void setTimeOffSet();

	/**
	 * This sets the urban goal step.
	 * @param callback
	 *            the callback
	 * @param goalValues
	 *            the step goal, then (PWB_600 and later) the calorie goal
	 */
	public void setUrbanGoalStep(OnCompleteListener callback, int... goalValues);

	/**
	 * This sets the urban goal step.
	 * @param step
	 *            the step
	 * @param callback
	 *            the callback
	 */
	public void setUrbanGoalStep(int step, OnCompleteListener callback);

	/**
	 * Gets the urban sleep sync.
	 * @param callback
	 *            the callback
	 */
	public void getUrbanSleepSync(OnCompleteListener callback);

	/**
	 * The method for registering BandRealTimePPGListener of the interface.
	 * @param listener
	 *            the listener
	 */
	public void registerBandRealTimePPGListener(BandRealTimeListener listener);

	/**
	 * The method for unregister BandRealTimePPGListener of the interface.
	 */
	public void unRegisterBandRealTimePPGListener();

	/**
	 * The method for registerBandUrbanDBListener of the interface.
	 * @param listener
	 *            the listener
	 */
	public void registerBandUrbanDBListener(BandUrbanDBListener listener);

	/**
	 * The method for unregisterBandUrbanDBListener of the interface.
	 */
	public void unRegisterBandUrbanDBListener();

	/**
	 * The method for registerBandUrbanListener of the interface.
	 * @param listener
	 *            the listener
	 */
	public void registerBandUrbanListener(BandUrbanListener listener);

	/**
	 * The method for unregisterBandUrbanListener of the interface.
	 */
	public void unRegisterBandUrbanListener();
}
