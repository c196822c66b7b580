// Stand-in for the PWB band SDK's ExerciseDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 66).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: exercise sync packet index. */
public class ExerciseDataRequest extends BandRequest {
    public ExerciseDataRequest() {
        super(0x42, FIRST_BYTE);
    }
}
