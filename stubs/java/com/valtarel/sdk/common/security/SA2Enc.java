// Stand-in for the valtarel push SDK's SA2Enc (vendor class not in the tree), written from its
// caller api/APIManager. The vendor cipher is unknown; this one is AES-128 (CBC, PKCS5 padding),
// key and IV from the key text's UTF-8 bytes zero-padded or cut to 16, output Base64 (NO_WRAP).
// SA2Dec reverses it.
package com.valtarel.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SA2Enc {

    static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    public static String encode(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
