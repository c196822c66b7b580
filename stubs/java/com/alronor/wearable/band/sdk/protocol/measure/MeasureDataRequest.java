// Stand-in for the PWB band SDK's MeasureDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -116).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class MeasureDataRequest extends BandRequest {
    public MeasureDataRequest() {
        super(0x8C);
    }
}
