// Stand-in for the PWB band SDK's TimeRangeRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 92).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: start hour, start minute, end hour, end minute. */
public class TimeRangeRequest extends BandRequest {
    public TimeRangeRequest() {
        super(0x5C, FIRST_BYTE, SECOND_BYTE, THIRD_BYTE, FOURTH_BYTE);
    }
}
