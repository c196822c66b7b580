// Stand-in for the PWB band SDK's PpgDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -122).
package com.alronor.wearable.band.sdk.protocol.measure;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class PpgDataRequest extends BandRequest {
    public PpgDataRequest() {
        super(0x86);
    }
}
