// Stand-in for the PWB band SDK's ExerciseSettingRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 72).
package com.alronor.wearable.band.sdk.protocol.exercise;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: exercise setting value. */
public class ExerciseSettingRequest extends BandRequest {
    public ExerciseSettingRequest() {
        super(0x48, FIRST_BYTE);
    }
}
