// Stand-in for the PWB band SDK's UrbanSyncEndRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 40).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class UrbanSyncEndRequest extends BandRequest {
    public UrbanSyncEndRequest() {
        super(0x28);
    }
}
