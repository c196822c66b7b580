package com.alronor.wearable.band.sdk.core;

import com.alronor.wearable.band.sdk.core.interfaces.BandExerciseListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandNotificationListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandRealTimeListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandSettingListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanDBListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanMeasureListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanThermoMeasureListener;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

import java.util.LinkedList;

/**
 * Holds the callbacks for band events and requests. Each kind has one slot that a setter
 * overwrites and a remover sets to null. SHP requests instead wait in a queue, so several can be
 * pending at once.
 */
public class ListenerManager {

	/* band urban listener */
	public BandUrbanListener urbanListener;

	public BandUrbanMeasureListener mBandUrbanMeasureListener;

	/* band exercise listener */
	public BandExerciseListener exerciseListener;

	/* band firmware update state listener */
	public SDKRequest mBandFirmwareUpdateListener;

	/* band firmware complete listener */
	public OnCompleteListener mBandFirmwareOnCompleteListener;

	/* pin request listener */
	public SDKRequest pinReqListener;

	/* exercise sync request listener */
	public SDKRequest mExerciseSyncRequestListener;

	/* exercise DB sync request listener */
	public SDKRequest mExerciseDBSyncRequestListener;

	/* content request listener */
	public SDKRequest mContentRequestListener;

	/* band urban measure ppg detects request listener */
	public SDKRequest mMeasurePPGRequestListener;

	/* band urban measure thermometer detects request listener */
	public SDKRequest mMeasureThermometerRequestListener;

	/* band urban ppg sync request listener */
	public SDKRequest mUrbanPPGSyncRequestListener;

	/* band urban sleep sync request listener */
	public SDKRequest mUrbanSleepSyncRequestListener;

	/* band urban sync request listener */
	public SDKRequest mUrbanSyncRequestListener;

	public BandUrbanThermoMeasureListener mBandUrbanThermoMeasureListener;
	
	/* sms sender listener */
	public SDKRequest mSmsTextRequestListener;
	
	/* sns sender listener */
	public SDKRequest mSnsTextRequestListener;
	
	/* schedule sender listener */
	public SDKRequest mScheduleTextRequestListener;

	/**
	 * Raw list of SDKRequest objects. The head is the request that the next SHP response is handed
	 * to.
	 */
	public LinkedList shpRequestQueue = new LinkedList();

	public void setUrbanSleepSyncRequestListener(
			SDKRequest urbanSleepSyncRequestListener) {
		// Replaces any listener already set. Passing null has the same effect as the remover.
		this.mUrbanSleepSyncRequestListener = urbanSleepSyncRequestListener;
	}

	public void removeUrbanSleepSyncRequestListener() {
		this.mUrbanSleepSyncRequestListener = null;
	}

	public void setUrbanPPGSyncRequestListener(
			SDKRequest mUrbanPPGSyncRequestListener) {
		this.mUrbanPPGSyncRequestListener = mUrbanPPGSyncRequestListener;
	}

	public void removeUrbanPPGSyncRequestListener() {
		this.mUrbanPPGSyncRequestListener = null;
	}

	public void setSmsTextListener(SDKRequest mSmsTextRequestListener) {
		this.mSmsTextRequestListener = mSmsTextRequestListener;
	}

	public void removeSmsTextRequestListner() {
		this.mSmsTextRequestListener = null;
	}

	public void setSnsTextListener(SDKRequest mSnsTextRequestListener) {
		this.mSnsTextRequestListener = mSnsTextRequestListener;
	}
	
	public void setScheduleTextListener(SDKRequest mScheduleTextRequestListener) {
		this.mScheduleTextRequestListener = mScheduleTextRequestListener;
	}

	public void removeScheduleTextRequestListner() {
		this.mScheduleTextRequestListener = null;
	}


	/* band firmware update state listener */
	public void setBandFirmwareUpdateListener(
			SDKRequest bandFirmwareUpdateListener) {
		this.mBandFirmwareUpdateListener = bandFirmwareUpdateListener;
	}

	/* band firmware complete listener */
	public void setBandFirmwareOnCompleteListener(
			OnCompleteListener bandFirmwareOnCompleteListener) {
		this.mBandFirmwareOnCompleteListener = bandFirmwareOnCompleteListener;
	}

	/* pin request listener */
	public void registerBandPinReqListener(SDKRequest pinReqListener) {
		// Only one PIN request listener is kept, and a new registration overwrites the previous
		// one.
		this.pinReqListener = pinReqListener;
	}

	/* band firmware update state listener */
	public void removeBandFirmwareUpdateListener() {
		this.mBandFirmwareUpdateListener = null;
	}

	/* band firmware complete listener */
	public void removeBandFirmwareOnCompleteListener() {
		this.mBandFirmwareOnCompleteListener = null;
	}

	/* band firmware update state listener */
	public SDKRequest getBandFirmwareUpdateListener() {
		// May return null if no firmware update listener was set or it has been removed.
		return mBandFirmwareUpdateListener;
	}

	/* band firmware complete listener */
	public OnCompleteListener getBandFirmwareOnCompleteListener() {
		return mBandFirmwareOnCompleteListener;
	}

	/* pin request listener */
	public SDKRequest getBandPinReqListener() {
		return pinReqListener;
	}

	/* band urban listener */
	public void unRegisterBandUrbanListener() {
		this.urbanListener = null;
	}

	/* band urban listener */
	public void regiterBandUrbanListener(BandUrbanListener listener) {
		this.urbanListener = listener;
	}

	public BandUrbanListener getBandUrbanListener() {
		return this.urbanListener;
	}

	/* band urban DB listener */
	public void unRegisterBandUrbanDBListener() {
	}

	/* band urban DB listener */
	public void regiterBandUrbanDBListener(BandUrbanDBListener urbanDBListener) {
	}

	/* band urban DB listener */
	public BandUrbanDBListener getBandUrbanDBListener() {
		return null;
	}

	/* exercise listen */
	public void unRegisterBandExcerciseListener() {
		this.exerciseListener = null;
	}

	/* exercise listen */
	public void regiterBandExcerciseListener(BandExerciseListener exerciseListener) {
		this.exerciseListener = exerciseListener;
	}

	/* exercise listen */
	public BandExerciseListener getBandExcersiseListener() {
		return this.exerciseListener;
	}

	/* exercise sync request listen */
	public void setExerciseSyncRequestListener(SDKRequest listener) {
		// Only one exercise sync request can be tracked. A second set before removal replaces the
		// first.
		this.mExerciseSyncRequestListener = listener;
	}

	/* exercise sync request listen */
	public void removeExerciseSyncRequestListener() {
		this.mExerciseSyncRequestListener = null;
	}

	/* setting listen */
	public void unRegisterBandSettingListener() {
	}

	/* setting listen */
	public void registerBandSettingListener(BandSettingListener settingListener) {
	}

	/* notification listener */
	public void unrRegiterBandNotificationListener() {
	}

	/* notification listener */
	public void registerNotificationListener(BandNotificationListener notificationListener) {
	}

	/* realtime listener */
	public void unRegisterBandRealTimeListener() {
	}

	/* realtime listener */
	public void registerBandRealTimeListener(BandRealTimeListener realTimeListener) {
	}

	/* realtime listener */
	public BandRealTimeListener getBandRealTimeListener() {
		return null;
	}

	/* content request listen */
	public void setContentRequestListner(SDKRequest listener) {
		this.mContentRequestListener = listener;
	}

	/* content request listen */
	public void removeContentRequestListner() {
		this.mContentRequestListener = null;
	}

	/* content request listen */
	public SDKRequest getContentRequestListener() {

		return mContentRequestListener;
	}

	/* band urban measure listener */
	public BandUrbanMeasureListener getBandUrbanMeasureListener() {

		return null;
	}

	/* band urban measure listener */
	public void setBandUrbanMeasureListener(BandUrbanMeasureListener listener) {

	}

	/* band urban measure ppg listener */
	public void removePPGMeasureRequestListner() {
	}

	/* band urban measure ppg listener */
	public void setPPGMeasureRequestListner(BandUrbanMeasureListener listener) {
	}

	/* band urban measure ppg request listener */
	public void setMeasurePPGRequestListener(SDKRequest measurePPGRequestListener) {
		this.mMeasurePPGRequestListener = measurePPGRequestListener;
	}

	/* band urban measure ppg request listener */
	public SDKRequest getMeasurePPGRequestListener() {
		return mMeasurePPGRequestListener;
	}

	/* band urban measure thermometer listener */
	public void removeThermometerMeasureRequestListener() {
	}

	public void setThermometerMeasureRequestListener(
			BandUrbanThermoMeasureListener listener) {
	}

	/* band urban measure thermometer request listener */
	public void setMeasureThermometerRequestListener(SDKRequest listener) {
		this.mMeasureThermometerRequestListener = listener;
	}

	/* band urban measure thermometer request listener */
	public SDKRequest getMeasureThermometerRequestListener() {
		return this.mMeasureThermometerRequestListener;
	}

	public void setReorderSHPRequestListener(SDKRequest request) {
		// Puts the request ahead of all queued ones, so it is served by the next response. For
		// example, with queue [A, B], adding C gives [C, A, B].
		shpRequestQueue.addFirst(request);
	}

	public void setSHPRequestListener(SDKRequest request) {
		// Appends at the tail, so requests are served in the order they were added.
		shpRequestQueue.add(request);
	}

	public SDKRequest getSHPRequestListener() {
		// Takes the head out of the queue, so each call hands out a different request, and returns
		// null when the queue is empty. The cast assumes only SDKRequest objects were added.
		return (SDKRequest) (shpRequestQueue.size() > 0 ? shpRequestQueue.remove(0)
				: null);
	}
	
	public SDKRequest getSmsTextRequestListener() {
		return mSmsTextRequestListener;
	}
	
	public SDKRequest getSnsTextRequestListener() {
		return mSnsTextRequestListener;
	}
	
	public SDKRequest getScheduleTextRequestListener() {
		return mScheduleTextRequestListener;
	}

	public void removeSHPRequestListener() {
		// Discards the head without returning it and does nothing on an empty queue. Calling this
		// after getSHPRequestListener drops two requests, not one.
		if (shpRequestQueue.size() > 0) {
			shpRequestQueue.remove(0);
		}
	}

	public void removeAllSHPRequestListener() {
		// Empties the whole queue. Pending requests are dropped without being called.
		if (shpRequestQueue.size() > 0) {
			shpRequestQueue.clear();
		}
	}

	public boolean isSHPRequestAvailable() {
		// True while at least one SHP request is waiting. The queue is left as it is.
		if (shpRequestQueue.size() > 0) {
			return true;
		}

		else {
			return false;
		}
	}

	
	public void setUrbanSyncRequestListener(SDKRequest urbanSyncRequestListener) {
		// Single slot, so the last listener set wins until removeUrbanSyncRequestListener clears
		// it.
		this.mUrbanSyncRequestListener = urbanSyncRequestListener;
	}

	public void removeUrbanSyncRequestListener() {
		this.mUrbanSyncRequestListener = null;
	}

	/* band urban thermometer measure listener */
	public BandUrbanThermoMeasureListener getBandUrbanThermometerMeasureListener() {
		return null;
	}

	/* band notification listener */
	public BandNotificationListener getBandNotificationListener() {

		return null;
	}

	public BandSettingListener getBandSettingListener() {

		return null;
	}
}
