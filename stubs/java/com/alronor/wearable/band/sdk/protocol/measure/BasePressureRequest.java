// Stand-in for the PWB band SDK's BasePressureRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -124).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: base pressure in tenths (2 bytes). */
public class BasePressureRequest extends BandRequest {
    public BasePressureRequest() {
        super(0x84, FIRST_ARRAY);
    }
}
