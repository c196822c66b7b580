/*
 * Abstract base that reads a received sleep-summary frame in place. Start year, month, day, hour
 * and minute are single bytes at 3–7; total, deep and light times are 2-byte pairs at 8–9, 10–11
 * and 12–13; HOUR_DEEP and HOUR_LIGHT are single bytes at 14 and 15. The fields end at index 15,
 * so a frame with length byte 13 covers them exactly.
 */
package com.alronor.wearable.band.sdk.packet.summary;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public abstract class SleepSummaryPacket extends Packet {
    /**
     * No copy and no validation: the received array becomes the buffer, and its length byte sets
     * the checksum and trailer positions.
     */
    public SleepSummaryPacket(byte[] buffer) {
        super(buffer);
    }

    public byte getHourDeep() {
        return buffer[SleepSummaryField.HOUR_DEEP.getOffset()];
    }

    public byte getHourLight() {
        return buffer[SleepSummaryField.HOUR_LIGHT.getOffset()];
    }

    public byte[] getTotalDeep() {
        // Each two-byte getter returns a new array of the raw bytes in frame order;
        // Arrays.copyOfRange pads with zeros if the buffer ends early and throws if it ends before
        // the field starts.
        return Arrays.copyOfRange(buffer, SleepSummaryField.TOTAL_DEEP.getOffset(), SleepSummaryField.TOTAL_DEEP.getOffset() + SleepSummaryField.TOTAL_DEEP.getSize());
    }

    public byte[] getTotalLight() {
        return Arrays.copyOfRange(buffer, SleepSummaryField.TOTAL_LIGHT.getOffset(), SleepSummaryField.TOTAL_LIGHT.getOffset() + SleepSummaryField.TOTAL_LIGHT.getSize());
    }

    public byte[] getTotalTime() {
        return Arrays.copyOfRange(buffer, SleepSummaryField.TOTAL_TIME.getOffset(), SleepSummaryField.TOTAL_TIME.getOffset() + SleepSummaryField.TOTAL_TIME.getSize());
    }

    public byte getStartSleepDay() {
        return buffer[SleepSummaryField.START_SLEEP_DAY.getOffset()];
    }

    public byte getStartSleepHour() {
        return buffer[SleepSummaryField.START_SLEEP_HOUR.getOffset()];
    }

    public byte getStartSleepMinute() {
        return buffer[SleepSummaryField.START_SLEEP_MINUTE.getOffset()];
    }

    public byte getStartSleepMonth() {
        return buffer[SleepSummaryField.START_SLEEP_MONTH.getOffset()];
    }

    public byte getStartSleepYear() {
        // The year is returned as the single signed byte stored, with no offset or conversion
        // applied here.
        return buffer[SleepSummaryField.START_SLEEP_YEAR.getOffset()];
    }

    public enum SleepSummaryField {
        START_SLEEP_YEAR(3, 1),
        START_SLEEP_MONTH(4, 1),
        START_SLEEP_DAY(5, 1),
        START_SLEEP_HOUR(6, 1),
        START_SLEEP_MINUTE(7, 1),
        TOTAL_TIME(8, 2),
        TOTAL_DEEP(10, 2),
        TOTAL_LIGHT(12, 2),
        HOUR_DEEP(14, 1),
        HOUR_LIGHT(15, 1);

        public final int size, offset;

        SleepSummaryField(int offset, int size) {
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
