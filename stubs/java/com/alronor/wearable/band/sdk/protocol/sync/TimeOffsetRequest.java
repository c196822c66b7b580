// Stand-in for the PWB band SDK's TimeOffsetRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 29).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: time zone, daylight saving offset. */
public class TimeOffsetRequest extends BandRequest {
    public TimeOffsetRequest() {
        super(0x1D, FIRST_BYTE, SECOND_BYTE);
    }
}
