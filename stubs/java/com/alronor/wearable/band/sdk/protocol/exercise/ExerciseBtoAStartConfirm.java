// Stand-in for the PWB band SDK's ExerciseBtoAStartConfirm (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 49).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: status, goal step, goal distance, goal time, base pressure (2 bytes each). */
public class ExerciseBtoAStartConfirm extends BandRequest {
    public ExerciseBtoAStartConfirm() {
        super(0x31, FIRST_BYTE, FIRST_ARRAY, SECOND_ARRAY, THIRD_ARRAY, FOURTH_ARRAY);
    }
}
