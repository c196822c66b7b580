// Stand-in for the PWB band SDK's SyncDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 34).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sync packet count. */
public class SyncDataRequest extends BandRequest {
    public SyncDataRequest() {
        super(0x22, FIRST_BYTE);
    }
}
