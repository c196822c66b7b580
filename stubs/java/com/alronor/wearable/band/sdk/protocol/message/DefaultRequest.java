// Stand-in for the PWB band SDK's DefaultRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 124).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: empty. */
public class DefaultRequest extends BandRequest {
    public DefaultRequest() {
        super(0x7C);
    }
}
