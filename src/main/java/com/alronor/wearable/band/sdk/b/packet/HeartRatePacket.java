/*
 * Reads two single-byte values from a received buffer: heart rate at byte 3 and stress at byte 4.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HeartRatePacket extends Packet {
    public HeartRatePacket(byte[] buf) {
        super(buf);
    }

    public byte getHrm() {
        // Signed read: 0x96 gives -106, so mask with 0xFF to get 150.
        return buffer[HeartRateField.HRM.getOffset()];
    }

    public byte getStress() {
        return buffer[HeartRateField.STRESS.getOffset()];
    }

    public enum HeartRateField {
        HRM(3, 1),
        STRESS(4, 1);

        public final int offset;
        public final int length;

        HeartRateField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
