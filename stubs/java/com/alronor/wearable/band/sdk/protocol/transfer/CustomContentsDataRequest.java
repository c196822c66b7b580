// Stand-in for the PWB band SDK's CustomContentsDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -110).
package com.alronor.wearable.band.sdk.protocol.transfer;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sequence number, 12 content bytes. */
public class CustomContentsDataRequest extends BandRequest {
    public CustomContentsDataRequest() {
        super(0x92, FIRST_BYTE, FIRST_ARRAY);
    }
}
