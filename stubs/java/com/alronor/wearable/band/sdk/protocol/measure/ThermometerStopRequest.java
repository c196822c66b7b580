// Stand-in for the PWB band SDK's ThermometerStopRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -118).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ThermometerStopRequest extends BandRequest {
    public ThermometerStopRequest() {
        super(0x8A);
    }
}
