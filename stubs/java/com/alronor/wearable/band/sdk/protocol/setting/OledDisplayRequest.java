// Stand-in for the PWB band SDK's OledDisplayRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 104).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: display flag. */
public class OledDisplayRequest extends BandRequest {
    public OledDisplayRequest() {
        super(0x68, FIRST_BYTE);
    }
}
