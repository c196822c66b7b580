// Stand-in for the PWB band SDK's BandWearRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 98).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: on (1) or off (0). */
public class BandWearRequest extends BandRequest {
    public BandWearRequest() {
        super(0x62, FIRST_BYTE);
    }
}
