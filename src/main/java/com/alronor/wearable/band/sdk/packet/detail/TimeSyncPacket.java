/*
 * Builds an outgoing 19-byte frame with type 0x09 and length 12 carrying an 8-byte RTC at 3–10 and
 * a 4-byte profile at 11–14, with the checksum at 15 and trailer bytes at 16–18. updateChecksum
 * must run after the setters, since the sum covers the payload.
 */
package com.alronor.wearable.band.sdk.packet.detail;

import com.alronor.wearable.band.sdk.packet.Packet;

public class TimeSyncPacket extends Packet {

    public TimeSyncPacket() {
        super((byte) 12);

        setStx((byte)0xAA);
        setMessageType((byte)0x09);
        setLengthByte((byte)12);
        setCs((byte)0xA5);
        setEtx1((byte)0x5A);
        setEtx3((byte)0x7E);
    }

    public void setProfile(byte[] profile) {
        System.arraycopy(profile, 0, this.buffer, TimeSyncField.PROFILE.getOffset(), profile.length);
    }

    public void setRtc(byte[] rtc) {
        System.arraycopy(rtc, 0, this.buffer, TimeSyncField.RTC.getOffset(), rtc.length);
    }

    public enum TimeSyncField {
        RTC(3, 8),
        PROFILE(11, 4);

        public final int size, offset;

        TimeSyncField(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        public int getOffset() {
            return this.offset;
        }
    }

}
