package com.alronor.wearable.band.sdk.core.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * The Interface BandScanCallback to receive Bluetooth devices.
 */
public interface BandScanCallback {

	/**
	 * The method for delivering a Bluetooth device.
	 *
	 * @param resultType
	 *            the result type
	 * @param device
	 *            the found BluetoothDevice
	 * @param rssi
	 *            the RSSI
	 */
	void onBandScanCallback(int resultType, BluetoothDevice device, int rssi);

	/**
	 * The method for delivering a ScanResult.
	 *
	 * @param resultType
	 *            the result type
	 * @param result
	 *            the scan result
	 */
	void onBandScanCallback(int resultType, ScanResult result);
}
