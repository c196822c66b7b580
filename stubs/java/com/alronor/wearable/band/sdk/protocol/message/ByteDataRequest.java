// Stand-in for the PWB band SDK's ByteDataRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 112).
package com.alronor.wearable.band.sdk.protocol.message;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: the given bytes. */
public class ByteDataRequest extends BandRequest {
    public ByteDataRequest() {
        super(0x70, FIRST_ARRAY);
    }
}
