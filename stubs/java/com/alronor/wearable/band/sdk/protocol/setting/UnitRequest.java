// Stand-in for the PWB band SDK's UnitRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 86).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: distance, speed, altitude unit. */
public class UnitRequest extends BandRequest {
    public UnitRequest() {
        super(0x56, FIRST_BYTE, SECOND_BYTE, THIRD_BYTE);
    }
}
