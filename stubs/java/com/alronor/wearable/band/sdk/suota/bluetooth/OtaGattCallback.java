// Stand-in for the PWB band SDK's OtaGattCallback (vendor code not in the tree), written from its
// subclass core/WbBluetoothLeManager.WbBluetoothGattCallback.
package com.alronor.wearable.band.sdk.suota.bluetooth;

import android.bluetooth.BluetoothGattCallback;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

/**
 * GATT callback base holding the SUOTA manager and the listener that takes its update intents.
 * This stand-in carries no SUOTA GATT traffic, so the GATT events keep BluetoothGattCallback's
 * empty handling and the subclass does the band's own work.
 */
public class OtaGattCallback extends BluetoothGattCallback {

    protected final OnCompleteListener onCompleteListener;
    protected final SuOtaManager suOtaManager;

    public OtaGattCallback(OnCompleteListener onCompleteListener, SuOtaManager suOtaManager) {
        this.onCompleteListener = onCompleteListener;
        this.suOtaManager = suOtaManager;
    }
}
