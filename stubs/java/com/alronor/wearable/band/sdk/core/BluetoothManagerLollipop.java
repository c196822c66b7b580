// Stand-in for the PWB band SDK's BluetoothManagerLollipop (vendor code not in the tree), written
// from its caller core/PWB_SDKManager.bandScan.
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Scans with BluetoothLeScanner (API 21) for scanPeriod ms and reports each advertisement as a
 * ScanResult; the app tells the band models apart by their service data.
 */
class BluetoothManagerLollipop extends BluetoothManager {

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanning && callback != null) {
                callback.onBandScanCallback(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            if (callback != null) {
                callback.onBandScanCallback(1, null);
            }
        }
    };

    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                scanLeDevice(false, scanPeriod);
                if (callback != null) {
                    callback.onBandScanCallback(5, null);
                }
            }
        }
    };

    @Override
    public void scanLeDevice(boolean enable, long scanPeriod) {
        if (!isBluetoothEnabled()) {
            if (callback != null) {
                callback.onBandScanCallback(3, null);
            }
            return;
        }
        this.scanPeriod = scanPeriod;
        handler.removeCallbacks(stopTask);
        try {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (enable) {
                scanning = true;
                handler.postDelayed(stopTask, scanPeriod);
                scanner.startScan(scanCallback);
            } else {
                scanning = false;
                scanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            // no scanner or no scan permission
            scanning = false;
            if (enable && callback != null) {
                callback.onBandScanCallback(1, null);
            }
        }
    }
}
