/*
 * Reads a sleep summary header through SummaryField. It holds a one-byte total data length, a
 * packet count, a five-byte start time, and two-byte totals for sleep, deep and light time.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class SleepHeaderPacket extends Packet {
    public SleepHeaderPacket(byte[] buf) {
        super(buf);
    }

    public byte getPacketCount() {
        return buffer[SummaryField.PACKET_CNT.getOffset()];
    }

    public byte[] getStartTime() {
        // START_TIME(5, 5) copies bytes 5 to 9 as a single array; this class does not split them
        // into parts.
        return Arrays.copyOfRange(buffer, SummaryField.START_TIME.getOffset(), SummaryField.START_TIME.getOffset() + SummaryField.START_TIME.getLength());
    }

    public byte getTotalDataLen() {
        // TOTAL_DATA_LEN is one byte here, unlike the two-byte field in SleepTotalsPacket, so
        // lengths above 127 read negative unless masked with 0xFF.
        return buffer[SummaryField.TOTAL_DATA_LEN.getOffset()];
    }

    public byte[] getTotalDeepTime() {
        return Arrays.copyOfRange(buffer, SummaryField.TOTAL_DEEP_TIME.getOffset(), SummaryField.TOTAL_DEEP_TIME.getOffset() + SummaryField.TOTAL_DEEP_TIME.getLength());
    }

    public byte[] getTotalLightTime() {
        return Arrays.copyOfRange(buffer, SummaryField.TOTAL_LIGHT_TIME.getOffset(), SummaryField.TOTAL_LIGHT_TIME.getOffset() + SummaryField.TOTAL_LIGHT_TIME.getLength());
    }

    public byte[] getTotalSleepTime() {
        return Arrays.copyOfRange(buffer, SummaryField.TOTAL_SLEEP_TIME.getOffset(), SummaryField.TOTAL_SLEEP_TIME.getOffset() + SummaryField.TOTAL_SLEEP_TIME.getLength());
    }

    /**
     * TOTAL_LIGHT_TIME ends at byte 15, so a full read needs 16 bytes. A shorter buffer makes
     * copies zero-padded, while getTotalDataLen and getPacketCount need only 5 bytes.
     */
    public enum SummaryField {
        TOTAL_DATA_LEN(3, 1),
        PACKET_CNT(4, 1),
        START_TIME(5, 5),
        TOTAL_SLEEP_TIME(10, 2),
        TOTAL_DEEP_TIME(12, 2),
        TOTAL_LIGHT_TIME(14, 2);

        public final int offset;
        public final int length;

        SummaryField(int offset, int length) {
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
