// Stand-in for the PWB band SDK's LanguageRequest (vendor code not in the tree), written from its
// caller in core/BandRequestManager (request code 84).
package com.alronor.wearable.band.sdk.protocol.setting;

import com.alronor.wearable.band.sdk.protocol.BandRequest;

/** Payload: language (0 Korean, 1 English, 2 other). */
public class LanguageRequest extends BandRequest {
    public LanguageRequest() {
        super(0x54, FIRST_BYTE);
    }
}
