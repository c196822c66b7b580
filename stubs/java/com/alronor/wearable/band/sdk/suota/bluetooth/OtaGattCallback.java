// Stand-in for the PWB band SDK's OtaGattCallback (vendor code not in the tree), written from its
// subclass core/WbBluetoothLeManager.WbBluetoothGattCallback.
package com.alronor.wearable.band.sdk.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

/**
 * GATT callback base holding the SUOTA manager and the listener that takes its update intents: it
 * hands the manager the band's connection, the band's SUOTA status and each completed write; the
 * subclass does the band's own work.
 */
public class OtaGattCallback extends BluetoothGattCallback {

    protected final OnCompleteListener onCompleteListener;
    protected final SuOtaManager suOtaManager;

    public OtaGattCallback(OnCompleteListener onCompleteListener, SuOtaManager suOtaManager) {
        this.onCompleteListener = onCompleteListener;
        this.suOtaManager = suOtaManager;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        suOtaManager.gatt = gatt;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        suOtaManager.onStatus(characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        suOtaManager.onWritten(characteristic);
    }
}
