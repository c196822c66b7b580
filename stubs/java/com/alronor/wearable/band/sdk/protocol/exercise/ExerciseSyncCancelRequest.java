// Stand-in for the PWB band SDK's ExerciseSyncCancelRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 70).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ExerciseSyncCancelRequest extends BandRequest {
    public ExerciseSyncCancelRequest() {
        super(0x46);
    }
}
