// Stand-in for the PWB band SDK's OtaDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -106).
package com.alronor.wearable.band.sdk.protocol.transfer;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sequence number, 12 firmware bytes. */
public class OtaDataRequest extends BandRequest {
    public OtaDataRequest() {
        super(0x96, FIRST_BYTE, FIRST_ARRAY);
    }
}
