/*
 * Reads a single status byte at offset 3 from a received buffer.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusAckPacket extends Packet {
    public StatusAckPacket(byte[] buf) {
        super(buf);
    }


    public byte getStatus() {
        // A buffer of 3 bytes or fewer throws ArrayIndexOutOfBoundsException, and a byte of 0xFF
        // reads as -1.
        return buffer[StatusAckField.STATUS.getOffset()];
    }

    public enum StatusAckField {
        STATUS(3, 1);

        public final int offset;
        public final int length;

        StatusAckField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
