/*
 * Builds an outgoing packet with a one-byte payload. The constructor sets the framing bytes and a
 * length of 1, and setSendNum writes the number at offset 3.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SendCountPacket extends Packet {
    public SendCountPacket() {
        super((byte) 1);

        setStx((byte) 0xAA);
        setMessageType((byte) 0x26);
        setLengthByte((byte) 0x01);
        setCs((byte) 0xA5);
        setEtx1((byte) 0x5A);
        setEtx3((byte) 0x7E);
    }

    public void setSendNum(byte sendNum) {
        // Overwrites byte 3 on each call. The constructor never writes this byte, so it keeps
        // whatever the superclass left there until this is called.
        buffer[SendCountField.SEND_NUM.getOffset()] = sendNum;
    }

    public enum SendCountField {
        SEND_NUM(3, 1);

        public final int offset;
        public final int length;

        SendCountField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
