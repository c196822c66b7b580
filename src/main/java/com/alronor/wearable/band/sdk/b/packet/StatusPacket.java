/*
 * Reads a single status byte at offset 3 from a received buffer, the same layout as
 * StatusAckPacket.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusPacket extends Packet {
    public StatusPacket(byte[] buf) {
        super(buf);
    }


    public byte getStatus() {
        // Signed read; a buffer shorter than 4 bytes throws ArrayIndexOutOfBoundsException.
        return buffer[StatusField.STATUS.getOffset()];
    }

    public enum StatusField {
        STATUS(3, 1);

        public final int offset;
        public final int length;

        StatusField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
