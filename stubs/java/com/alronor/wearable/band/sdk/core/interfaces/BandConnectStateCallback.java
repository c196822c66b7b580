// Stand-in for the PWB band SDK's BandConnectStateCallback (vendor code not in the tree), written
// from its callers in core/PWB_SDKManager and care.shp.
package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.ConnectionState;

public interface BandConnectStateCallback {
    /** resultCode 0 for a plain change, else the reason (3 adapter off, 4 error, 24 not paired). */
    void onBandConnectState(int resultCode, ConnectionState state);
}
