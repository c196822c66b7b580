/*
 * Reads three two-byte counters from a received buffer, with the same layout as StepsPacket: step
 * at 3, distance at 5 and calories at 7. Each getter returns a fresh copy.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class StepsSummaryPacket extends Packet {
    public StepsSummaryPacket(byte[] buf) {
        super(buf);
    }

    public byte[] getCalories() {
        // CALORIES(7, 2) copies bytes 7 and 8. If the buffer ends before byte 9, the missing bytes
        // come back as zero.
        return Arrays.copyOfRange(buffer, StepsSummaryField.CALORIES.getOffset(), StepsSummaryField.CALORIES.getOffset() + StepsSummaryField.CALORIES.getLength());
    }

    public byte[] getDistance() {
        return Arrays.copyOfRange(buffer, StepsSummaryField.DISTANCE.getOffset(), StepsSummaryField.DISTANCE.getOffset() + StepsSummaryField.DISTANCE.getLength());
    }

    public byte[] getStep() {
        return Arrays.copyOfRange(buffer, StepsSummaryField.STEP.getOffset(), StepsSummaryField.STEP.getOffset() + StepsSummaryField.STEP.getLength());
    }

    public enum StepsSummaryField {
        STEP(3, 2),
        DISTANCE(5, 2),
        CALORIES(7, 2);

        public final int offset;
        public final int length;

        StepsSummaryField(int offset, int length) {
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
