// Stand-in for the PWB band SDK's BluetoothReceiver (vendor code not in the tree), written from its
// caller core/PWB_SDKManager, which registers it for bond, pairing and adapter state broadcasts.
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

/**
 * Adapter turned off: message 16 to the SDK manager. Bond state of the band being connected:
 * bonded gives 0 and no bond gives 1 to the PIN listener. The pairing request itself is left to
 * the system's PIN dialog.
 */
class BluetoothReceiver extends BroadcastReceiver {

    private final PWB_SDKManager sdkManager;

    BluetoothReceiver(PWB_SDKManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF
                    && sdkManager.getBluetoothLeManager() != null) {
                sdkManager.getBleReceiveHandler().obtainMessage(16).sendToTarget();
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || sdkManager.getBandRequestManager() == null
                    || !device.getAddress().equalsIgnoreCase(sdkManager.getAddress())) {
                return;
            }
            SDKRequest pinListener = sdkManager.getBandRequestManager().getListenerManager().getBandPinReqListener();
            if (pinListener == null) {
                return;
            }
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (state == BluetoothDevice.BOND_BONDED) {
                pinListener.onResult(0, null);
            } else if (state == BluetoothDevice.BOND_NONE) {
                pinListener.onResult(1, null);
            }
        }
    }
}
