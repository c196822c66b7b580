// Stand-in for the PWB band SDK's SyncStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 32).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class SyncStartRequest extends BandRequest {
    public SyncStartRequest() {
        super(0x20);
    }
}
