// Stand-in for the PWB band SDK's ExerciseGoalRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 120).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: mode, goal type, goal value (2 bytes). */
public class ExerciseGoalRequest extends BandRequest {
    public ExerciseGoalRequest() {
        super(0x78, FIRST_BYTE, SECOND_BYTE, FIRST_ARRAY);
    }
}
