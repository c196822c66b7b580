// Stand-in for the PWB band SDK's SuOtaManager (vendor code not in the tree), written from its
// callers core/WbBluetoothLeManager (startOta, prepareFileTransfer) and core/PWB_SDKManager.
// STAND-IN VALUES: the band's SUOTA service and characteristic UUIDs are not in the tree; those
// below are placeholders beside BleConstants' (a band stand-in offers them).
package com.alronor.wearable.band.sdk.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Firmware update from a file over SUOTA (software update over the air). Steps arrive as
 * "BluetoothGattUpdate" intents with an int extra "step": step 0 hands the chosen file to the
 * file-select listener (result 0), and WbBluetoothLeManager then loads it and sends step 1 to
 * start the transfer. The transfer writes the memory device (0x13000000, the image bank), then
 * for each block of fileBlockSize bytes its length and its data in 20-byte writes, one write at a
 * time; the band reports its status after the memory device (0x10, image started) and after each
 * block (0x02); the end of the image (memory device 0xFE000000, status 0x02) completes the update
 * (complete listener 0). Progress goes to the complete listener as 16 with [bytes sent, total];
 * any other status ends it with 1 (fail).
 */
public class SuOtaManager {

    static final UUID SERVICE = UUID.fromString("00000000-0000-0000-0000-0000000006a0");
    private static final UUID MEM_DEV = UUID.fromString("00000000-0000-0000-0000-0000000006a1");
    private static final UUID PATCH_LEN = UUID.fromString("00000000-0000-0000-0000-0000000006a2");
    private static final UUID PATCH_DATA = UUID.fromString("00000000-0000-0000-0000-0000000006a3");
    private static final UUID SERV_STATUS = UUID.fromString("00000000-0000-0000-0000-0000000006a4");

    /** Band type; 1 selects the block size for type 1 bands in WbBluetoothLeManager. */
    public int type;

    private boolean running;
    private int fileBlockSize;
    private String filePath;
    private byte[] fileData;
    private OnCompleteListener completeListener;
    private OnCompleteListener fileSelectListener;

    /** The band's connection (OtaGattCallback keeps it), the writes waiting for the one before, the bytes sent. */
    BluetoothGatt gatt;
    private final LinkedList<Object[]> writes = new LinkedList<>();
    private boolean writing;
    private int sent;
    private boolean ending;
    private final Handler handler = new Handler(Looper.getMainLooper());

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
                sent = 0;
                ending = false;
                gatt.setCharacteristicNotification(characteristic(SERV_STATUS), true);
                write(MEM_DEV, new byte[]{0, 0, 0, 0x13});
                break;
            default:
                break;
        }
    }

    /** The band's status (OtaGattCallback): the next block, the end of the image, or the end of the update. */
    void onStatus(BluetoothGattCharacteristic characteristic) {
        if (!running || !SERV_STATUS.equals(characteristic.getUuid())) {
            return;
        }
        int status = characteristic.getValue()[0];
        if (status == 0x02 && ending) {
            finish(0, null);
        } else if (status == 0x10 || status == 0x02) {
            if (status == 0x02) {
                sent = Math.min(sent + fileBlockSize, fileData.length);
                completeListener.onResult(16, new int[]{sent, fileData.length});
            }
            if (sent < fileData.length) {
                byte[] block = Arrays.copyOfRange(fileData, sent, Math.min(sent + fileBlockSize, fileData.length));
                write(PATCH_LEN, new byte[]{(byte) block.length, (byte) (block.length >> 8)});
                for (int i = 0; i < block.length; i += 20) {
                    write(PATCH_DATA, Arrays.copyOfRange(block, i, Math.min(i + 20, block.length)));
                }
            } else {
                ending = true;
                write(MEM_DEV, new byte[]{0, 0, 0, (byte) 0xFE});
            }
        } else {
            finish(1, null);
        }
    }

    /** A write to the band is done (OtaGattCallback): the next one goes, as the platform takes one at a time. */
    void onWritten(BluetoothGattCharacteristic characteristic) {
        if (SERVICE.equals(characteristic.getService().getUuid())) {
            writing = false;
            handler.post(this::next);
        }
    }

    private void write(UUID uuid, byte[] value) {
        writes.add(new Object[]{uuid, value});
        next();
    }

    private void next() {
        if (writing || writes.isEmpty() || !running) {
            return;
        }
        Object[] write = writes.removeFirst();
        BluetoothGattCharacteristic characteristic = characteristic((UUID) write[0]);
        characteristic.setValue((byte[]) write[1]);
        writing = true;
        if (!gatt.writeCharacteristic(characteristic)) {
            finish(1, null);
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        return gatt.getService(SERVICE).getCharacteristic(uuid);
    }

    public void finish(int result, Object data) {
        running = false;
        writes.clear();
        writing = false;
        if (completeListener != null) {
            completeListener.onResult(result, data);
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
