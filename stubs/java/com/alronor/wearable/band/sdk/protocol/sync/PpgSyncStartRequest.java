// Stand-in for the PWB band SDK's PpgSyncStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 36).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class PpgSyncStartRequest extends BandRequest {
    public PpgSyncStartRequest() {
        super(0x24);
    }
}
