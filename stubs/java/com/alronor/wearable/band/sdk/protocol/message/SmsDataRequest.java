// Stand-in for the PWB band SDK's SmsDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -102).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sequence number, 12 text bytes. */
public class SmsDataRequest extends BandRequest {
    public SmsDataRequest() {
        super(0x9A, FIRST_BYTE, FIRST_ARRAY);
    }
}
