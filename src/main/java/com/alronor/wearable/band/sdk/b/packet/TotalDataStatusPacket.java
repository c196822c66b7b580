/*
 * Reads a received status reply with the same layout as TotalDataPacket. It holds a status byte at
 * 3, a two-byte total data length at 4 and 5, and a packet count at 6.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class TotalDataStatusPacket extends Packet {
    public TotalDataStatusPacket(byte[] buf) {
        super(buf);
    }

    public byte getPacketCount() {
        // Reads byte 6, so the buffer needs 7 bytes; counts above 127 come back negative unless
        // masked with 0xFF.
        return buffer[TotalDataStatusField.PACKET_CNT.getOffset()];
    }

    public byte getStatus() {
        return buffer[TotalDataStatusField.STATUS.getOffset()];
    }

    public byte[] getTotalDataLen() {
        // Returns a fresh copy of bytes 4 and 5, so changing it leaves the buffer unchanged.
        return Arrays.copyOfRange(buffer, TotalDataStatusField.TOTAL_DATA_LEN.getOffset(), TotalDataStatusField.TOTAL_DATA_LEN.getOffset() + TotalDataStatusField.TOTAL_DATA_LEN.getLength());
    }

    public enum TotalDataStatusField {
        STATUS(3, 1),
        TOTAL_DATA_LEN(4, 2),
        PACKET_CNT(6, 1);

        public final int offset;
        public final int length;

        TotalDataStatusField(int offset, int length) {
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
