package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.item.ConditionInfoItem;
import com.alronor.wearable.band.sdk.core.item.SleepItem;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem;

/**
 * The Interface BandUrbanListener.
 */
public interface BandUrbanListener {
	
	/**
	 * The method for callback about real time ppg value from band.
	 *
	 * @param heartRate the heart rate
	 * @param interval the interval
	 */
	void urbanPPGInfo(int heartRate, int interval);
	
	/**
	 * The method for callback about battery level from band.
	 * 
	 * @param batteryLevel the battery level
	 */
	void urbanBatteryInfo(int batteryLevel);
	
	/**
	 * The callback for getting information that is setting from band after
	 * reconnection.
	 *
	 * @param urbanInfo the urban info
	 */
	void urbanPedoInfo(UrbanInfoItem urbanInfo);
	
	/**
	 * The method for callback about real time urban status after requesting urban info.
	 *
	 * @param urbanItem the urban item
	 */
	void urbanInfo(UrbanInfoItem urbanItem);

	/**
	 * The method for callback about condition info from band.
	 * 
	 * @param conditionInfo the condition info
	 */
	void urbanConditionInfo(ConditionInfoItem conditionInfo);

	/**
	 * The method for callback about sleep data from band.
	 * 
	 * @param sleep the sleep item
	 */
	void urbanSleepDB(SleepItem sleep);
}
