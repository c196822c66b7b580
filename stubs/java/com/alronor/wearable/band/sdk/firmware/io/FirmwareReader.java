// Stand-in for the PWB band SDK's FirmwareReader (vendor code not in the tree), written from its
// caller core/WbBluetoothLeManager.startOta.
package com.alronor.wearable.band.sdk.firmware.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirmwareReader {

    /** The whole firmware image at filePath. */
    public static byte[] read(Context context, String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
