// Stand-in for the PWB band SDK's UpdateRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 19).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: start (1) or not (0). */
public class UpdateRequest extends BandRequest {
    public UpdateRequest() {
        super(0x13, FIRST_BYTE);
    }
}
