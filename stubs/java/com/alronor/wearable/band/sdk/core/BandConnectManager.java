// Stand-in for the PWB band SDK's BandConnectManager (vendor code not in the tree), written from its
// caller core/PWB_SDKManager (message 4096, after the GATT link is up).
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

/**
 * Sends the connection request (command 9: band clock and user profile). When the band answers,
 * the link counts as CONNECTED; otherwise the callback hears the failure code and the link is
 * dropped.
 */
class BandConnectManager {

    private final PWB_SDKManager sdkManager;

    BandConnectManager(Context context, PWB_SDKManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    public void requestBandConnect(final BandConnectStateCallback callback) {
        BandRequestManager requestManager = sdkManager.getBandRequestManager();
        byte[] frame = requestManager.getSendPacket((byte) 9, null);
        requestManager.requestPacket((byte) 9, frame, new SDKRequest() {
            @Override
            public void onResult(int result, Object obj) {
                if (result == 0) {
                    sdkManager.getBluetoothLeManager().setConnectionState(ConnectionState.CONNECTED);
                    callback.onBandConnectState(0, ConnectionState.CONNECTED);
                } else {
                    callback.onBandConnectState(result, ConnectionState.DISCONNECTED);
                    sdkManager.bandDisconnect();
                }
            }
        }, 1000, 3);
    }
}
