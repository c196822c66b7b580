// Stand-in for the PWB band SDK's WearCheckRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 88).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class WearCheckRequest extends BandRequest {
    public WearCheckRequest() {
        super(0x58);
    }
}
