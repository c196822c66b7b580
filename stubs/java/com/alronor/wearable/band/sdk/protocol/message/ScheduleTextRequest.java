// Stand-in for the PWB band SDK's ScheduleTextRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code -98).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: sequence number, 12 text bytes. */
public class ScheduleTextRequest extends BandRequest {
    public ScheduleTextRequest() {
        super(0x9E, FIRST_BYTE, FIRST_ARRAY);
    }
}
