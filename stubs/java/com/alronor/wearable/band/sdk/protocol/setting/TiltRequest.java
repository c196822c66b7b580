// Stand-in for the PWB band SDK's TiltRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 100).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: tilt on (1) or off (0). */
public class TiltRequest extends BandRequest {
    public TiltRequest() {
        super(0x64, FIRST_BYTE);
    }
}
