// Stand-in for the PWB band SDK's FirmwareInfoRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 116).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class FirmwareInfoRequest extends BandRequest {
    public FirmwareInfoRequest() {
        super(0x74);
    }
}
