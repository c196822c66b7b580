// Stand-in for the PWB band SDK's ExerciseModeRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 60).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: exercise mode (1 running, 2 climbing, 3 bicycle). */
public class ExerciseModeRequest extends BandRequest {
    public ExerciseModeRequest() {
        super(0x3C, FIRST_BYTE);
    }
}
