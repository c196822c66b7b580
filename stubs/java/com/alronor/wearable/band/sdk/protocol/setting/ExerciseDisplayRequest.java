// Stand-in for the PWB band SDK's ExerciseDisplayRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 96).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: item count, hrm, time, step, distance, calorie, speed, altitude. */
public class ExerciseDisplayRequest extends BandRequest {
    public ExerciseDisplayRequest() {
        super(0x60, SEVENTH_BYTE, EIGHTH_BYTE, FIFTH_BYTE, FIRST_BYTE, SECOND_BYTE, THIRD_BYTE, FOURTH_BYTE, SIXTH_BYTE);
    }
}
