/*
 * Reads one sleep record from a received buffer. Condition, sleep, recover and stress come back as
 * single bytes. Total, deep and light sleep time come back as two-byte copies. Every position is
 * located through SleepDataField.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class SleepDataPacket extends Packet {
    public SleepDataPacket(byte[] buf) {
        super(buf);
    }

    public byte getCondition() {
        return buffer[SleepDataField.CONDITION.getOffset()];
    }

    public byte[] getDeepSleepTime() {
        // DEEP_SLEEP_TIME(7, 2) copies bytes 7 and 8 into a fresh array, so editing the result
        // leaves the buffer unchanged.
        return Arrays.copyOfRange(buffer, SleepDataField.DEEP_SLEEP_TIME.getOffset(), SleepDataField.DEEP_SLEEP_TIME.getOffset() + SleepDataField.DEEP_SLEEP_TIME.getLength());
    }

    public byte[] getLightSleepTime() {
        return Arrays.copyOfRange(buffer, SleepDataField.LIGHT_SLEEP_TIME.getOffset(), SleepDataField.LIGHT_SLEEP_TIME.getOffset() + SleepDataField.LIGHT_SLEEP_TIME.getLength());
    }

    public byte getRecover() {
        return buffer[SleepDataField.RECOVER.getOffset()];
    }

    public byte getSleep() {
        return buffer[SleepDataField.SLEEP.getOffset()];
    }

    public byte getStress() {
        return buffer[SleepDataField.STRESS.getOffset()];
    }

    public byte[] getTotalSleepTime() {
        return Arrays.copyOfRange(buffer, SleepDataField.TOTAL_SLEEP_TIME.getOffset(), SleepDataField.TOTAL_SLEEP_TIME.getOffset() + SleepDataField.TOTAL_SLEEP_TIME.getLength());
    }

    /**
     * Fields are contiguous from 3 to 12: CONDITION and SLEEP at 3 and 4, the three two-byte times
     * at 5, 7 and 9, then RECOVER at 11 and STRESS at 12. This means getStress needs 13 bytes.
     */
    public enum SleepDataField {
        CONDITION(3, 1),
        SLEEP(4, 1),
        TOTAL_SLEEP_TIME(5, 2),
        DEEP_SLEEP_TIME(7, 2),
        LIGHT_SLEEP_TIME(9, 2),
        RECOVER(11, 1),
        STRESS(12, 1);

        public final int offset;
        public final int length;

        SleepDataField(int offset, int length) {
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
