// Stand-in for the PWB band SDK's ThermometerStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -120).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class ThermometerStartRequest extends BandRequest {
    public ThermometerStartRequest() {
        super(0x88);
    }
}
