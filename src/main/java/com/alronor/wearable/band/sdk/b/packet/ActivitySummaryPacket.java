/*
 * Gives named read access to an activity summary record in the inherited buffer. Each getter looks
 * up ActivitySummaryField for its offset and length. It returns one byte directly or a fresh copy
 * of a two-byte range, leaving the buffer unchanged.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class ActivitySummaryPacket extends Packet {
    public ActivitySummaryPacket(byte[] buf) {
        super(buf);
    }


    public byte[] getCalories() {
        return Arrays.copyOfRange(buffer, ActivitySummaryField.CALORIES.getOffset(), ActivitySummaryField.CALORIES.getOffset() + ActivitySummaryField.CALORIES.getLength());
    }

    public byte[] getDistance() {
        return Arrays.copyOfRange(buffer, ActivitySummaryField.DISTANCE.getOffset(), ActivitySummaryField.DISTANCE.getOffset() + ActivitySummaryField.DISTANCE.getLength());
    }

    public byte getHrm() {
        return buffer[ActivitySummaryField.HRM.getOffset()];
    }

    public byte[] getStep() {
        // STEP(3, 2) makes this copyOfRange(buffer, 3, 5), returning bytes 3 and 4 raw. A buffer
        // shorter than 5 bytes gives a zero-padded copy, and one shorter than 3 throws.
        return Arrays.copyOfRange(buffer, ActivitySummaryField.STEP.getOffset(), ActivitySummaryField.STEP.getOffset() + ActivitySummaryField.STEP.getLength());
    }

    public byte getStress() {
        return buffer[ActivitySummaryField.STRESS.getOffset()];
    }

    /**
     * There is no status byte here, so STEP starts at 3 and each later field sits one byte before
     * its ActivityField counterpart, ending with STRESS at 10.
     */
    public enum ActivitySummaryField {
        STEP(3, 2),
        DISTANCE(5, 2),
        CALORIES(7, 2),
        HRM(9, 1),
        STRESS(10, 1);

        public final int offset;
        public final int length;

        ActivitySummaryField(int offset, int length) {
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
