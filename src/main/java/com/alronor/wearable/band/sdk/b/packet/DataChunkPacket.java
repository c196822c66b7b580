/*
 * Reads a numbered 12-byte data block from a received buffer: a send number at byte 3 and the data
 * at bytes 4 to 15.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class DataChunkPacket extends Packet {
    public DataChunkPacket(byte[] buf) {
        super(buf);
    }


    public byte[] getData() {
        // DATA(4, 12) copies bytes 4 through 15. If the buffer holds at least 4 but fewer than 16
        // bytes, the missing tail comes back as zeros.
        return Arrays.copyOfRange(buffer, DataChunkField.DATA.getOffset(), DataChunkField.DATA.getOffset() + DataChunkField.DATA.getLength());
    }

    public byte getSendNum() {
        return buffer[DataChunkField.SEND_NUM.getOffset()];
    }

    public enum DataChunkField {
        SEND_NUM(3, 1),
        DATA(4, 12);

        public final int offset;
        public final int length;

        DataChunkField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
