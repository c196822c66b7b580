// Stand-in for the PWB band SDK's ScheduleStartRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -100).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: text length, packet count. */
public class ScheduleStartRequest extends BandRequest {
    public ScheduleStartRequest() {
        super(0x9C, FIRST_BYTE, SECOND_BYTE);
    }
}
