/*
 * Builds an outgoing packet with a two-byte payload. The constructor sets the framing bytes and a
 * length of 2. setTimeZone then writes byte 3 and setDstOffset writes byte 4.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class TimeZonePacket extends Packet {
    public TimeZonePacket() {
        super((byte) 2);

        setStx((byte) 0xAA);
        setMessageType((byte) 0x1D);
        setLengthByte((byte) 0x02);
        setCs((byte) 0xA5);
        setEtx1((byte) 0x5A);
        setEtx3((byte) 0x7E);
    }


    public void setDstOffset(byte dstOffset) {
        // Each setter writes one raw byte without a range check. A field that is never set keeps
        // whatever the superclass buffer held.
        buffer[TimeZoneField.DST_OFF_SET.getOffset()] = dstOffset;
    }

    public void setTimeZone(byte timeZone) {
        buffer[TimeZoneField.TIME_ZONE.getOffset()] = timeZone;
    }

    public enum TimeZoneField {
        TIME_ZONE(3, 1),
        DST_OFF_SET(4, 1);

        public final int offset;
        public final int length;

        TimeZoneField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
