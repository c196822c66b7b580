// Stand-in for the PWB band SDK's BandResetRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 26).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class BandResetRequest extends BandRequest {
    public BandResetRequest() {
        super(0x1A);
    }
}
