// Stand-in for the PWB band SDK's SettingRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 22).
package com.alronor.wearable.band.sdk.protocol.sync;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: goal step (2 bytes). */
public class SettingRequest extends BandRequest {
    public SettingRequest() {
        super(0x16, FIRST_ARRAY);
    }
}
