// Stand-in for the PWB band SDK's CharacteristicChangedCallback (vendor code not in the tree),
// written from its callers core/WbBluetoothLeManager and core/BandResponseManager.
package com.alronor.wearable.band.sdk.core.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicChangedCallback {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
