// Stand-in for the PWB band SDK's DataBuffer (vendor code not in the tree), written from its callers
// core/UrbanModeManager and core/NotificationManager.
package com.alronor.wearable.band.sdk.core;

/** One request frame built by BaseBandManager, ready for sendRequest. */
class DataBuffer {
    private final byte[] bytes;

    DataBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The frame, or null when BandRequestManager knows no frame for the command. */
    byte[] getBytes() {
        return bytes;
    }
}
