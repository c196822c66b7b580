/*
 * Runs a time-limited Bluetooth LE scan with the adapter's startLeScan and stopLeScan calls, using
 * scan state, callback and device collection inherited from BluetoothManager. scanLeDevice(true)
 * starts the scan and posts a delayed runnable on a Handler that stops it after scanPeriod and
 * reports the end to the callback. scanLeDevice(false) cancels that runnable and stops at once.
 * Each result is reposted to the same Handler and passed to addDevice only while the shared
 * scanning flag is true.
 */
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandScanCallback;

/**
 * 스캔 동작을 처리 하는 BluetoothManager
 *
 */
class BluetoothManagerKitkat extends BluetoothManager {
    private static final String TAG = "BluetoothManagerKitkat";

    private final Handler handler;

    private Runnable stopScanRunnable;

    /**
     * Constructor
     */
    public BluetoothManagerKitkat(Context context, BluetoothAdapter bluetoothAdapter,
            BandScanCallback callback) {
        super(context, bluetoothAdapter, callback);
        L.d("BluetoothManagerKitkat generate");
        // The Handler binds to the Looper of the constructing thread, so stop runnables and scan
        // results all run there.
        handler = new Handler();
    }

    /**
     * 블루투스 API 18를 이용해서 기기를 스캔한다.
    
     * @param enable ture - 스캔시작, false - 스캔 중지
     */
    @Override
    public void scanLeDevice(final boolean enable, long scanPeriod) {

        if (!isBluetoothEnabled()) {
            if (callback != null) {
                callback.onBandScanCallback(3, null, 0);// 블루투스 꺼짐
                return;
            }
        }

        this.scanPeriod = scanPeriod;

        L.d("scanLeDevice :" + enable + " ,SCAN_PERIOD : " + this.scanPeriod);

        if (enable) {
            // Cancels a pending stop from an earlier start, so a restart opens a fresh window
            // instead of being cut short.
            handler.removeCallbacks(stopScanRunnable);
            stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before stopping, so results already queued on the Handler are
                    // dropped by the check in onLeScan.
                    scanning = false;
                    if (leScanCallback != null && bluetoothAdapter != null
                            && bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        callback.onBandScanCallback(5, null, 0);// 스캔 종료
                    }
                }
            };
            // With scanPeriod 10000, the scan stops about 10 s later unless it is disabled first.
            handler.postDelayed(stopScanRunnable, this.scanPeriod);
            scanning = true;
            boolean isStartLeScan = bluetoothAdapter.startLeScan(leScanCallback);
            L.e("isStartLeScan : " + isStartLeScan);

        } else {
            handler.removeCallbacks(stopScanRunnable);
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

    }

    @Override
    public void start(long scanPeriod) {
        super.start(scanPeriod);
    }

    @Override
    public void stop() {
        super.stop();
    }

    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                        final byte[] scanRecord) {
                    // Reposting keeps addDevice and the scanning check on the Handler's thread, in
                    // order with the stop runnable.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!scanning) {
                                return;
                            }
                            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                addDevice(device, rssi);
                            }
                        }

                    });

                }
            };
}
