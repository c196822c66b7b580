// Stand-in for the PWB band SDK's ExerciseSyncEndRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 51).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: response status. */
public class ExerciseSyncEndRequest extends BandRequest {
    public ExerciseSyncEndRequest() {
        super(0x33, FIRST_BYTE);
    }
}
