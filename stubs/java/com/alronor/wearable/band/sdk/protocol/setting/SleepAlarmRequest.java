// Stand-in for the PWB band SDK's SleepAlarmRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 106).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: on/off, alarm time (2 bytes). */
public class SleepAlarmRequest extends BandRequest {
    public SleepAlarmRequest() {
        super(0x6A, FIRST_BYTE, FIRST_ARRAY);
    }
}
