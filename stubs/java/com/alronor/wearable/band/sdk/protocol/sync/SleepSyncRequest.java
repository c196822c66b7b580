// Stand-in for the PWB band SDK's SleepSyncRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 42).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sleep sync index. */
public class SleepSyncRequest extends BandRequest {
    public SleepSyncRequest() {
        super(0x2A, FIRST_BYTE);
    }
}
