// Stand-in for the PWB band SDK's PpgIntervalRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 102).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: heart rate measure interval. */
public class PpgIntervalRequest extends BandRequest {
    public PpgIntervalRequest() {
        super(0x66, FIRST_BYTE);
    }
}
