/*
 * Reads two single-byte values from a received buffer, with the same layout as HeartRatePacket:
 * heart rate at byte 3 and stress at byte 4.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HeartRateReadPacket extends Packet {
    public HeartRateReadPacket(byte[] buf) {
        super(buf);
    }

    public byte getHrm() {
        return buffer[HeartRateReadField.HRM.getOffset()];
    }

    public byte getStress() {
        // Reads byte 4, so the buffer needs at least 5 bytes; values above 127 come back negative.
        return buffer[HeartRateReadField.STRESS.getOffset()];
    }

    public enum HeartRateReadField {
        HRM(3, 1),
        STRESS(4, 1);

        public final int offset;
        public final int length;

        HeartRateReadField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
