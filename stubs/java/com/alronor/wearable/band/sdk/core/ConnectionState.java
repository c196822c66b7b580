// Stand-in for the PWB band SDK's ConnectionState (vendor code not in the tree), written from its
// callers in the SDK and in care.shp.
package com.alronor.wearable.band.sdk.core;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
