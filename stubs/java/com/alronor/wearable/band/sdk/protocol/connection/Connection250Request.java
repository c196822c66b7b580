// Stand-in for the PWB band SDK's Connection250Request (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 9).
package com.alronor.wearable.band.sdk.protocol.connection;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: band clock (8 bytes), user profile (4 bytes), protocol version. */
public class Connection250Request extends BandRequest {
    public Connection250Request() {
        super(0x09, FIRST_ARRAY, SECOND_ARRAY, FIRST_BYTE);
    }
}
