// Stand-in for the PWB band SDK's ExerciseGoalStepRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 74).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: exercise goal step value. */
public class ExerciseGoalStepRequest extends BandRequest {
    public ExerciseGoalStepRequest() {
        super(0x4A, FIRST_BYTE);
    }
}
