// Stand-in for the PWB band SDK's MeasureResultRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -114).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class MeasureResultRequest extends BandRequest {
    public MeasureResultRequest() {
        super(0x8E);
    }
}
