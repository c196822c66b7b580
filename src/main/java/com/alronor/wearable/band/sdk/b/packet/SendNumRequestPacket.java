/*
 * Builds an outgoing packet with a one-byte payload. The constructor sets the framing bytes and a
 * length of 1, and setSendNum places the number at offset 3.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SendNumRequestPacket extends Packet {
    public SendNumRequestPacket() {
        super((byte) 1);

        setStx((byte) 0xAA);
        setMessageType((byte) 0x22);
        setLengthByte((byte) 0x01);
        setCs((byte) 0xA5);
        setEtx1((byte) 0x5A);
        setEtx3((byte) 0x7E);
    }

    public void setSendNum(byte sendNum) {
        // Writes byte 3 raw with no range check; a later call replaces the earlier value.
        buffer[SendNumRequestField.SEND_NUM.getOffset()] = sendNum;
    }

    public enum SendNumRequestField {
        SEND_NUM(3, 1);

        public final int offset;
        public final int length;

        SendNumRequestField(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
