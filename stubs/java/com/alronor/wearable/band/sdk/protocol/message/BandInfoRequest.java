// Stand-in for the PWB band SDK's BandInfoRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 122).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class BandInfoRequest extends BandRequest {
    public BandInfoRequest() {
        super(0x7A);
    }
}
