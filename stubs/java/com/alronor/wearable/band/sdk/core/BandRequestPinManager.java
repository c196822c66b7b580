// Stand-in for the PWB band SDK's BandRequestPinManager (vendor code not in the tree), written from
// its caller core/PWB_SDKManager (message 4097, PWB_600 bands).
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

/**
 * Pairing step before the connection request. A bonded band, or a connect without PIN, goes on at
 * once (result 0 to the PIN listener). Otherwise bonding is started; the system asks the user for
 * the PIN and BluetoothReceiver reports the bond result to the PIN listener.
 */
class BandRequestPinManager {

    private final boolean isBonded;
    private final boolean requestPin;
    private final PWB_SDKManager sdkManager;

    BandRequestPinManager(boolean isBonded, boolean requestPin, Context context, PWB_SDKManager sdkManager) {
        this.isBonded = isBonded;
        this.requestPin = requestPin;
        this.sdkManager = sdkManager;
    }

    public void requestBandConnect() {
        SDKRequest pinListener = sdkManager.getBandRequestManager().getListenerManager().getBandPinReqListener();
        if (isBonded || !requestPin) {
            if (pinListener != null) pinListener.onResult(0, null);
            return;
        }
        boolean started = false;
        try {
            BluetoothDevice device = sdkManager.getBluetoothLeManager().bluetoothAdapter
                    .getRemoteDevice(sdkManager.getAddress());
            started = device.createBond();
        } catch (Exception e) {
            // no adapter, a bad address or no permission: bonding cannot start
        }
        if (!started && pinListener != null) {
            pinListener.onResult(1, null);
        }
    }
}
