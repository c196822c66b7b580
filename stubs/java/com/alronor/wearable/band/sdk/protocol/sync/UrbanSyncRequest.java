// Stand-in for the PWB band SDK's UrbanSyncRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 38).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sync index. */
public class UrbanSyncRequest extends BandRequest {
    public UrbanSyncRequest() {
        super(0x26, FIRST_BYTE);
    }
}
