// Stand-in for the PWB band SDK's ExerciseSyncStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 64).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: exercise mode. */
public class ExerciseSyncStartRequest extends BandRequest {
    public ExerciseSyncStartRequest() {
        super(0x40, FIRST_BYTE);
    }
}
