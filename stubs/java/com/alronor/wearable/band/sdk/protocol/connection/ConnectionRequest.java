// Stand-in for the PWB band SDK's ConnectionRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 9).
package com.alronor.wearable.band.sdk.protocol.connection;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: band clock (8 bytes) and user profile (age, gender, height, weight). */
public class ConnectionRequest extends BandRequest {
    public ConnectionRequest() {
        super(0x09, FIRST_ARRAY, SECOND_ARRAY);
    }
}
