// Stand-in for the PWB band SDK's FirmwareVersionRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 119).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: status. */
public class FirmwareVersionRequest extends BandRequest {
    public FirmwareVersionRequest() {
        super(0x77, FIRST_BYTE);
    }
}
