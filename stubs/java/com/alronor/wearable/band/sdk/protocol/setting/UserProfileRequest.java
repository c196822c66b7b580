// Stand-in for the PWB band SDK's UserProfileRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 82).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: user profile (age, gender, height, weight). */
public class UserProfileRequest extends BandRequest {
    public UserProfileRequest() {
        super(0x52, FIRST_ARRAY);
    }
}
