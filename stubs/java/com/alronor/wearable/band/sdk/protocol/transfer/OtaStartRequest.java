// Stand-in for the PWB band SDK's OtaStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -108).
package com.alronor.wearable.band.sdk.protocol.transfer;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: firmware length (4 bytes), block count (2 bytes). */
public class OtaStartRequest extends BandRequest {
    public OtaStartRequest() {
        super(0x94, FIRST_ARRAY, SECOND_ARRAY);
    }
}
