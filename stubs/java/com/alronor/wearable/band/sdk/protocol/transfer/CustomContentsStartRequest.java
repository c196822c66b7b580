// Stand-in for the PWB band SDK's CustomContentsStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -112).
package com.alronor.wearable.band.sdk.protocol.transfer;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: display time, vibrate, storage type. */
public class CustomContentsStartRequest extends BandRequest {
    public CustomContentsStartRequest() {
        super(0x90, FIRST_BYTE, SECOND_BYTE, THIRD_BYTE);
    }
}
