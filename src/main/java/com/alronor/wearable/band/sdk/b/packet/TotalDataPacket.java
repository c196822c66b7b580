/*
 * Reads a received status reply located through TotalDataField. It holds a status byte at 3, a
 * two-byte total data length at 4 and 5, and a packet count at 6.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class TotalDataPacket extends Packet {
    public TotalDataPacket(byte[] buf) {
        super(buf);
    }

    public byte getPacketCount() {
        return buffer[TotalDataField.PACKET_CNT.getOffset()];
    }

    public byte getStatus() {
        return buffer[TotalDataField.STATUS.getOffset()];
    }

    public byte[] getTotalDataLen() {
        // Copies bytes 4 and 5 raw; combining them into one number is left to the caller, who
        // picks the byte order.
        return Arrays.copyOfRange(buffer, TotalDataField.TOTAL_DATA_LEN.getOffset(), TotalDataField.TOTAL_DATA_LEN.getOffset() + TotalDataField.TOTAL_DATA_LEN.getLength());
    }

    /**
     * Same first three fields as EndTimeField, without the timestamp bytes, so 7 bytes cover the
     * whole layout.
     */
    public enum TotalDataField {
        STATUS(3, 1),
        TOTAL_DATA_LEN(4, 2),
        PACKET_CNT(6, 1);

        public final int offset;
        public final int length;

        TotalDataField(int offset, int length) {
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
