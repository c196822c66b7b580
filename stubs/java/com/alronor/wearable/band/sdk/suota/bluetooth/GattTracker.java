// Stand-in for the PWB band SDK's GattTracker (vendor code not in the tree), written from its caller
// core/WbBluetoothLeManager, which hands it every BluetoothGatt it opens.
package com.alronor.wearable.band.sdk.suota.bluetooth;

import android.bluetooth.BluetoothGatt;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Remembers the GATT connections the SDK has opened, while they are referenced elsewhere. */
public class GattTracker {

    private static final Set<BluetoothGatt> OPENED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BluetoothGatt, Boolean>()));

    public static void track(BluetoothGatt gatt) {
        if (gatt != null) {
            OPENED.add(gatt);
        }
    }
}
