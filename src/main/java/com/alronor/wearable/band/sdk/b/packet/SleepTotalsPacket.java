/*
 * Reads a sleep totals record laid out by SleepTotalsField. The getters cover only the two-byte
 * total data length at offset 3 and the packet count at offset 5.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class SleepTotalsPacket extends Packet {
    public SleepTotalsPacket(byte[] buf) {
        super(buf);
    }

    public byte getPacketCount() {
        return buffer[SleepTotalsField.PACKET_CNT.getOffset()];
    }

    public byte[] getTotalDataLen() {
        // copyOfRange(buffer, 3, 5) returns bytes 3 and 4 raw, leaving byte order to the caller.
        return Arrays.copyOfRange(buffer, SleepTotalsField.TOTAL_DATA_LEN.getOffset(),
                SleepTotalsField.TOTAL_DATA_LEN.getOffset() + SleepTotalsField.TOTAL_DATA_LEN.getLength());
    }

    public enum SleepTotalsField {
        /**
         * TOTAL_DATA_LEN covers bytes 3 and 4, which pushes PACKET_CNT to 5 and the three time
         * fields to 6, 8 and 10.
         */
        TOTAL_DATA_LEN(3, 2),
        PACKET_CNT(5, 1),
        TOTAL_SLEEP_TIME(6, 2),
        TOTAL_DEEP_TIME(8, 2),
        TOTAL_LIGHT_TIME(10, 2);

        public final int offset;
        public final int length;

        SleepTotalsField(int offset, int length) {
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
