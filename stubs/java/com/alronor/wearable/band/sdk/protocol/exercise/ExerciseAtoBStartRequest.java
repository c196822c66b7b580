// Stand-in for the PWB band SDK's ExerciseAtoBStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 52).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: mode, goal step, goal distance, goal time, goal altitude, base pressure (2 bytes each). */
public class ExerciseAtoBStartRequest extends BandRequest {
    public ExerciseAtoBStartRequest() {
        super(0x34, FIRST_BYTE, FIRST_ARRAY, SECOND_ARRAY, THIRD_ARRAY, FOURTH_ARRAY, FIFTH_ARRAY);
    }
}
