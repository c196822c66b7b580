/*
 * Reads a numbered 12-byte data block from a received buffer, laid out the same as
 * DataChunkPacket: a send number at byte 3 and data at bytes 4 to 15.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class DataPayloadPacket extends Packet {
    public DataPayloadPacket(byte[] buf) {
        super(buf);
    }

    public byte[] getData() {
        // Copies bytes 4 to 15 into a new array. A buffer with fewer than 16 bytes gets a
        // zero-filled tail, and one with fewer than 4 throws.
        return Arrays.copyOfRange(buffer, DataPayloadField.DATA.getOffset(), DataPayloadField.DATA.getOffset() + DataPayloadField.DATA.getLength());
    }

    public byte getSendNum() {
        return buffer[DataPayloadField.SEND_NUM.getOffset()];
    }

    public enum DataPayloadField {
        SEND_NUM(3, 1),
        DATA(4, 12);

        public final int offset;
        public final int length;

        DataPayloadField(int offset, int length) {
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
