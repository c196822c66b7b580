// Stand-in for the PWB band SDK's UrbanSleepRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 90).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: value, on/off. */
public class UrbanSleepRequest extends BandRequest {
    public UrbanSleepRequest() {
        super(0x5A, FIRST_BYTE, SECOND_BYTE);
    }
}
