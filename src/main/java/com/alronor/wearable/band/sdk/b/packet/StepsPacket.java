/*
 * Reads three two-byte counters from a received buffer: step, distance and calories. Each getter
 * copies its field's range, looked up in StepsField, into a new array.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class StepsPacket extends Packet {
    public StepsPacket(byte[] buf) {
        super(buf);
    }

    public byte[] getCalories() {
        return Arrays.copyOfRange(buffer, StepsField.CALORIES.getOffset(), StepsField.CALORIES.getOffset() + StepsField.CALORIES.getLength());
    }

    public byte[] getDistance() {
        return Arrays.copyOfRange(buffer, StepsField.DISTANCE.getOffset(), StepsField.DISTANCE.getOffset() + StepsField.DISTANCE.getLength());
    }

    public byte[] getStep() {
        // STEP(3, 2) gives copyOfRange(buffer, 3, 5), which is bytes 3 and 4, raw, with no byte
        // order applied.
        return Arrays.copyOfRange(buffer, StepsField.STEP.getOffset(), StepsField.STEP.getOffset() + StepsField.STEP.getLength());
    }

    /**
     * Fields are contiguous from 3 to 8, so a full read needs 9 bytes; a shorter buffer pads the
     * copies with zeros.
     */
    public enum StepsField {
        STEP(3, 2),
        DISTANCE(5, 2),
        CALORIES(7, 2);

        public final int offset;
        public final int length;

        StepsField(int offset, int length) {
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
