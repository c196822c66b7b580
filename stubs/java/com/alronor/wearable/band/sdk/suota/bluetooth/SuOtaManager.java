// Stand-in for the PWB band SDK's SuOtaManager (vendor code not in the tree), written from its
// callers core/WbBluetoothLeManager (startOta, prepareFileTransfer) and core/PWB_SDKManager.
package com.alronor.wearable.band.sdk.suota.bluetooth;

import android.content.Intent;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

/**
 * Firmware update from a file (SUOTA). Steps arrive as "BluetoothGattUpdate" intents with an int
 * extra "step": step 0 hands the chosen file to the file-select listener (result 0), and
 * WbBluetoothLeManager then loads it and sends step 1 to start the transfer. The SUOTA GATT
 * transfer itself is not part of this stand-in: step 1 ends the update with result 1 (fail) to
 * the complete listener.
 */
public class SuOtaManager {

    /** Band type; 1 selects the block size for type 1 bands in WbBluetoothLeManager. */
    public int type;

    private boolean running;
    private int fileBlockSize;
    private String filePath;
    private byte[] fileData;
    private OnCompleteListener completeListener;
    private OnCompleteListener fileSelectListener;

    public void dispatchIntent(Intent intent) {
        if (!"BluetoothGattUpdate".equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra("step", -1)) {
            case 0:
                if (fileSelectListener != null) {
                    fileSelectListener.onResult(0, null);
                }
                break;
            case 1:
                running = false;
                if (completeListener != null) {
                    completeListener.onResult(1, null);
                }
                break;
            default:
                break;
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setFileSelectListener(OnCompleteListener fileSelectListener) {
        this.fileSelectListener = fileSelectListener;
    }
}
