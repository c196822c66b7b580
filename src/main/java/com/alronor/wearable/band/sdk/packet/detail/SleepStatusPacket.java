/*
 * Reads fields of a received sleep-status frame in place and runs no checks of its own; the start,
 * trailer and checksum tests come from Packet. After index 3 come status, condition and sleep
 * bytes at 3–5, total, deep and light sleep times as 2-byte pairs at 6–7, 8–9 and 10–11, then
 * recover at 12 and stress at 13.
 */
package com.alronor.wearable.band.sdk.packet.detail;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class SleepStatusPacket extends Packet {

    /**
     * Takes the array without copying; its length byte decides where Packet looks for the checksum
     * and trailer.
     */
    public SleepStatusPacket(byte[] buffer) {
        super(buffer);
    }

    public byte getCondition() {
        return buffer[SleepStatusField.CONDITION.getOffset()];
    }

    public byte[] getDeepSleepTime() {
        // Returns a new 2-byte array of the raw bytes in frame order with no byte order applied;
        // Arrays.copyOfRange pads with zeros if the buffer ends early.
        return Arrays.copyOfRange(buffer, SleepStatusField.DEEP_SLEEP_TIME.getOffset(), SleepStatusField.DEEP_SLEEP_TIME.getOffset() + SleepStatusField.DEEP_SLEEP_TIME.getSize());
    }

    public byte[] getLightSleepTime() {
        return Arrays.copyOfRange(buffer, SleepStatusField.LIGHT_SLEEP_TIME.getOffset(), SleepStatusField.LIGHT_SLEEP_TIME.getOffset() + SleepStatusField.LIGHT_SLEEP_TIME.getSize());
    }

    public byte getRecover() {
        return buffer[SleepStatusField.RECOVER.getOffset()];
    }

    public byte getSleep() {
        return buffer[SleepStatusField.SLEEP.getOffset()];
    }

    public byte getStatus() {
        // Single-byte getters return Java's signed byte, so a stored value of 0x80 or above reads
        // as negative.
        return buffer[SleepStatusField.STATUS.getOffset()];
    }

    public byte getStress() {
        return buffer[SleepStatusField.STRESS.getOffset()];
    }

    public byte[] getTotalSleepTime() {
        return Arrays.copyOfRange(buffer, SleepStatusField.TOTAL_SLEEP_TIME.getOffset(), SleepStatusField.TOTAL_SLEEP_TIME.getOffset() + SleepStatusField.TOTAL_SLEEP_TIME.getSize());
    }

    public enum SleepStatusField {
        STATUS(3, 1),
        CONDITION(4, 1),
        SLEEP(5, 1),
        TOTAL_SLEEP_TIME(6, 2),
        DEEP_SLEEP_TIME(8, 2),
        LIGHT_SLEEP_TIME(10, 2),
        RECOVER(12, 1),
        STRESS(13, 1);

        public final int size, offset;

        SleepStatusField(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        public int getSize() {
            return this.size;
        }

        public int getOffset() {
            return this.offset;
        }
    }
}
