// Stand-in for the PWB band SDK's TimeFormatRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 108).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: time format (0 or 1). */
public class TimeFormatRequest extends BandRequest {
    public TimeFormatRequest() {
        super(0x6C, FIRST_BYTE);
    }
}
