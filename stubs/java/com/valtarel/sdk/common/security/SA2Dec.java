// Stand-in for the valtarel push SDK's SA2Dec (vendor class not in the tree), written from its
// caller api/APIManager. Reverses SA2Enc (see there for the cipher).
package com.valtarel.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public class SA2Dec {

    /** The plain text, or null when the text is not something SA2Enc made with this key. */
    public static String decrypt(String encoded, String key) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(SA2Enc.cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
