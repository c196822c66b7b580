// Stand-in for the PWB band SDK's ExerciseStopRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 54).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ExerciseStopRequest extends BandRequest {
    public ExerciseStopRequest() {
        super(0x36);
    }
}
