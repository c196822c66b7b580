// Stand-in for the PWB band SDK's AlarmCountRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 110).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: alarm kind, alarm count. */
public class AlarmCountRequest extends BandRequest {
    public AlarmCountRequest() {
        super(0x6E, FIRST_BYTE, SECOND_BYTE);
    }
}
