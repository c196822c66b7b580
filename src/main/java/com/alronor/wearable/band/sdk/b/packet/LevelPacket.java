/*
 * Reads one byte, the level at offset 3, from a received buffer.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class LevelPacket extends Packet {
    public LevelPacket(byte[] buf) {
        super(buf);
    }

    public byte getLevel() {
        // Returned signed; a buffer shorter than 4 bytes throws ArrayIndexOutOfBoundsException.
        return buffer[LevelField.LEVEL.getOffset()];
    }

    public enum LevelField {
        LEVEL(3, 1);

        public final int offset;
        public final int length;

        LevelField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
