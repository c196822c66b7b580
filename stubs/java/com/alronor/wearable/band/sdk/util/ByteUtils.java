// Stand-in for the PWB band SDK's ByteUtils (vendor code not in the tree), written from its
// caller core/BandRequestManager.
package com.alronor.wearable.band.sdk.util;

import com.alronor.wearable.band.sdk.Converter;

public class ByteUtils {

    /** The value's low {@code size} bytes, big-endian: toBytes(300, 2) gives {0x01, 0x2C}. */
    public static byte[] toBytes(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /** "AA 09 0C ..." style text; "null" for a null array. */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The 8-byte band clock (BCD date and time) that the connection and time sync requests
     * carry as their first field.
     */
    public static byte[] generateKey() {
        return Converter.DateToByteArray();
    }

    /** Makes a String.format number parseable by Float.valueOf whatever the locale's separator. */
    public static String roundText(String text) {
        return text == null ? null : text.replace(',', '.');
    }
}
