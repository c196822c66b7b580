// Stand-in for the PWB band SDK's TimeSyncRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 80).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: band clock (8 bytes). */
public class TimeSyncRequest extends BandRequest {
    public TimeSyncRequest() {
        super(0x50, FIRST_ARRAY);
    }
}
