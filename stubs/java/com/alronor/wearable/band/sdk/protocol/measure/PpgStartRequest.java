// Stand-in for the PWB band SDK's PpgStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -128).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class PpgStartRequest extends BandRequest {
    public PpgStartRequest() {
        super(0x80);
    }
}
