package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.BandUUID;
import com.alronor.wearable.band.sdk.core.ConnectionState;

/**
 * The Interface PWB_Client is a bridge between client and BandSDK.
 */
public interface PWB_Client {
	/**
	 * The method for determining whether bluetooth is on.
	 *
	 * @return If the bluetooth is on, it returns true.
	 */
	public boolean isBluetoothAdapterEnabled();

	/**
	 * The method for getting band scan interface.
	 *
	 * @return the BandScan
	 */
	public BandScan bandScan();

	/**
	 * The method for getting connection state.
	 *
	 * @return the ConnectionState
	 */
	public ConnectionState getConnectionState();

	/**
	 * The method for determining the band is connected.
	 *
	 * @return If the band is connected,it returns true.
	 */
	public boolean isBandConnected();

	/**
	 * The method for connecting to the band on background.(The band should be
	 * paired.)
	 *
	 * @param address
	 *            the address
	 */
	public void bandConnectOnBg(String address);

	/**
	 * The method for connecting to the band with pin.
	 *
	 * @param address
	 *            the address
	 */
	public void bandConnectWithPin(String address);

	/**
	 * The method for connecting to the band without pin.
	 *
	 * @param address
	 *            the address
	 */
	public void bandConnectWithoutPin(String address);

	/**
	 * The method for connecting to the band.
	 *
	 * @param address
	 *            the address
	 */
	public void bandConnect(String address);

	/**
	 * The method for disconnecting from band.
	 */
	public void bandDisconnect();

	/**
	 * The method for unregistering callback from band connection state.
	 */
	public void unRegisterBandConnectStateCallback();

	/**
	 * The method for registering callback to monitor band connection state.
	 *
	 * @param callback
	 *            the callback
	 */
	public void registerBandConnectStateCallback(BandConnectStateCallback callback);

	/**
	 * The method for getting the BandNotifications of the interface.
	 *
	 * @return the BandNotifications
	 */
	public BandNotifications getNotification();

	/**
	 * The method for getting the BandSettings of the interface.
	 *
	 * It has functions to set various options to the band
	 *
	 * @return the BandSettings
	 */
	public BandSettings getBandSettings();

	/**
	 * The method for getting the ExerciseMode of the interface.
	 *
	 * It has functions to set various exercise functions to the band.
	 *
	 * @return the ExerciseMode
	 */
	public ExerciseMode getExerciseMode();

	/**
	 * The method for getting the UrbanMode of the interface.
	 *
	 * It has functions to set urban mode functions to band.
	 *
	 * @return the UrbanMode
	 */
	public UrbanMode getUrbanMode();

	/**
	 * The method for getting the measureMode.
	 *
	 * @return the MeasureMode
	 */
	public MeasureMode getMeasureMode();

	/**
	 * The method for unregistering callback from BandScanCallback.
	 */
	void unRegisterBandScanCallback();

	/**
	 * The method for Register callback to monitor scan results from BandScan.
	 *
	 * @param callback
	 *            the callback
	 */
	void registerBandScanCallback(BandScanCallback callback);

	/**
	 * The method for getting the SDK version.
	 *
	 * @return the SDK version String
	 */
	String getSDKVersion();

	/**
	 * The method for registering band UUID of the interface.
	 *
	 * @param bandUUID
	 *            the band UUID
	 */
	void registerBandUUID(BandUUID bandUUID);
}
