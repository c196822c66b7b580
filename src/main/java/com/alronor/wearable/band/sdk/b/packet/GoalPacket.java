/*
 * Builds an outgoing packet that carries a two-byte goal. The constructor fills the fixed framing
 * bytes through inherited setters, and setGoal copies the value in at offset 3.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class GoalPacket extends Packet {
    public GoalPacket() {
        // The argument 2 matches the length byte set below and the two-byte GOAL field.
        super((byte) 2);

        setStx((byte) 0xAA);
        setMessageType((byte) 0x16);
        setLengthByte((byte) 0x02);
        setCs((byte) 0xA5);
        setEtx1((byte) 0x5A);
        setEtx3((byte) 0x7E);
    }

    public void setGoal(byte[] goal) {
        // goal.length decides how many bytes are written from offset 3. GOAL spans two bytes, so
        // pass a two-byte array; a null array throws NullPointerException.
        System.arraycopy(goal, 0, buffer, GoalField.GOAL.getOffset(), goal.length);
    }

    public enum GoalField {
        GOAL(3, 2);

        public final int offset;
        public final int length;

        GoalField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
