/*
 * Builds an outgoing 20-byte frame with type 0x09 and length 13, whose payload holds an 8-byte RTC
 * at 3–10, a 4-byte profile at 11–14 and a model byte at 15, filling the payload exactly. The
 * constructor writes the start, type, length and trailer bytes; the checksum at 16 stays 0 until
 * updateChecksum runs after the setters.
 */
package com.alronor.wearable.band.sdk.packet.detail;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DeviceInfoPacket extends Packet {

    public DeviceInfoPacket() {
        super((byte)13);
        setStx((byte)0xAA);
        setMessageType((byte)0x09);
        setLengthByte((byte)13);
        setCs((byte)0xA5);
        setEtx1((byte)0x5A);
        setEtx3((byte)0x7E);
    }

    public void setProfile(byte[] profile) {
        System.arraycopy(profile, 0, this.buffer, DeviceInfoField.PROFILE.getOffset(), profile.length);
    }

    public void setRtc(byte[] rtc) {
        System.arraycopy(rtc, 0, this.buffer, DeviceInfoField.RTC.getOffset(), rtc.length);
    }

    public void setModel(byte model) {
        this.buffer[DeviceInfoField.MODEL.getOffset()] = model;
    }

    public enum DeviceInfoField {
        RTC(3, 8),
        PROFILE(11, 4),
        MODEL(15, 1);

        public final int size, offset;

        DeviceInfoField(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        public int getOffset() {
            return this.offset;
        }

    }
}
