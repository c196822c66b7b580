// Stand-in for the PWB band SDK's ExerciseSyncStopRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 45).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ExerciseSyncStopRequest extends BandRequest {
    public ExerciseSyncStopRequest() {
        super(0x2D);
    }
}
