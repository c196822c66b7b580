// Stand-in for the PWB band SDK's FlagRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 94).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: flag (1 or 0). */
public class FlagRequest extends BandRequest {
    public FlagRequest() {
        super(0x5E, FIRST_BYTE);
    }
}
