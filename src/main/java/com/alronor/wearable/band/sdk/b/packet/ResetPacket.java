/*
 * Builds a fixed outgoing packet with no payload: super gets 0, the length byte is 0, and only
 * framing bytes and the message type are set.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ResetPacket extends Packet {
    public ResetPacket() {
        super((byte) 0);

        setStx((byte) 0xAA);
        setMessageType((byte) 0x28);
        setLengthByte((byte) 0x00);
        setCs((byte) 0xA5);
        setEtx1((byte) 0x5A);
        setEtx3((byte) 0x7E);
    }
}
