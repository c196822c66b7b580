// Stand-in for the PWB band SDK's core.BluetoothManager (vendor code not in the tree), written from
// its subclass core/BluetoothManagerKitkat and its caller core/PWB_SDKManager.bandScan.
// Not android.bluetooth.BluetoothManager.
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.alronor.wearable.band.sdk.core.interfaces.BandScan;
import com.alronor.wearable.band.sdk.core.interfaces.BandScanCallback;

/**
 * Band scanner. Scan result codes to the BandScanCallback: 0 a device, 1 scan failed,
 * 3 Bluetooth off, 5 scan period over.
 */
abstract class BluetoothManager implements BandScan {

    protected Context context;
    protected BluetoothAdapter bluetoothAdapter;
    protected BandScanCallback callback;
    protected BandUUID bandUUID;
    protected Handler handler;
    protected long scanPeriod;
    protected boolean scanning;

    BluetoothManager() {
    }

    BluetoothManager(Context context, BluetoothAdapter bluetoothAdapter, BandScanCallback callback) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.callback = callback;
    }

    public void init(BandUUID bandUUID, Context context, BluetoothAdapter bluetoothAdapter,
                     BandScanCallback callback, Handler handler) {
        this.bandUUID = bandUUID;
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.callback = callback;
        this.handler = handler;
    }

    public abstract void scanLeDevice(boolean enable, long scanPeriod);

    @Override
    public void start(long scanPeriod) {
        scanLeDevice(true, scanPeriod);
    }

    @Override
    public void stop() {
        scanLeDevice(false, scanPeriod);
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** Reports a device found by the scan. */
    protected void addDevice(BluetoothDevice device, int rssi) {
        if (callback != null) {
            callback.onBandScanCallback(0, device, rssi);
        }
    }

    public void setBandScanCallback(BandScanCallback callback) {
        this.callback = callback;
    }

    public void unBandScanCallback() {
        this.callback = null;
    }
}
