// Stand-in for the PWB band SDK's SmsStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -104).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: text length, packet count. */
public class SmsStartRequest extends BandRequest {
    public SmsStartRequest() {
        super(0x98, FIRST_BYTE, SECOND_BYTE);
    }
}
