/*
 * Gives named read access to an activity record held in the inherited buffer. Each getter looks up
 * its field's offset and length in ActivityField. It then returns either one byte or a fresh copy
 * of the field's bytes, and the buffer itself is never changed.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class ActivityPacket extends Packet {
    public ActivityPacket(byte[] buf) {
        super(buf);
    }


    public byte[] getCalories() {
        return Arrays.copyOfRange(buffer, ActivityField.CALORIES.getOffset(), ActivityField.CALORIES.getOffset() + ActivityField.CALORIES.getLength());
    }

    public byte[] getDistance() {
        return Arrays.copyOfRange(buffer, ActivityField.DISTANCE.getOffset(), ActivityField.DISTANCE.getOffset() + ActivityField.DISTANCE.getLength());
    }

    public byte getHrm() {
        // Returns a signed byte, so 0xC8 reads as -56; mask with 0xFF to get 200.
        return buffer[ActivityField.HRM.getOffset()];
    }

    public byte getStatus() {
        return buffer[ActivityField.STATUS.getOffset()];
    }

    public byte[] getStep() {
        return Arrays.copyOfRange(buffer, ActivityField.STEP.getOffset(), ActivityField.STEP.getOffset() + ActivityField.STEP.getLength());
    }

    /**
     * Offsets start at 3 and the last field, HRM, sits at byte 10, so getHrm needs a buffer of at
     * least 11 bytes.
     */
    public enum ActivityField {
        STATUS(3, 1),
        STEP(4, 2),
        DISTANCE(6, 2),
        CALORIES(8, 2),
        HRM(10, 1);

        public final int offset;
        public final int length;

        ActivityField(int offset, int length) {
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
