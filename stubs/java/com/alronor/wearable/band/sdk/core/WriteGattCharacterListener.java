// Stand-in for the PWB band SDK's WriteGattCharacterListener (vendor code not in the tree), written
// from its callers core/OTAManager and core/WbBluetoothLeManager.
package com.alronor.wearable.band.sdk.core;

/** Told when a write of an OTA data frame to the band has completed. */
interface WriteGattCharacterListener {
    void onWriteGattCharacteristic();
}
