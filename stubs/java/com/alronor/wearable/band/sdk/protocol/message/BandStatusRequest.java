// Stand-in for the PWB band SDK's BandStatusRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 114).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class BandStatusRequest extends BandRequest {
    public BandStatusRequest() {
        super(0x72);
    }
}
