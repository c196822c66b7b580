// Stand-in for the PWB band SDK's PpgStopRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -126).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class PpgStopRequest extends BandRequest {
    public PpgStopRequest() {
        super(0x82);
    }
}
