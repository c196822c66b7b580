// Stand-in for the PWB band SDK's ExerciseCancelRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 120).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ExerciseCancelRequest extends BandRequest {
    public ExerciseCancelRequest() {
        super(0x78);
    }
}
