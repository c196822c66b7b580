// Stand-in for the PWB band SDK's ExerciseStateRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 62).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ExerciseStateRequest extends BandRequest {
    public ExerciseStateRequest() {
        super(0x3E);
    }
}
