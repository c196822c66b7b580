/*
 * Builds an outgoing frame with message type 0x3E and no payload. The constructor argument and the
 * length byte are both 0, and this class adds no setter.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SyncRequestCommand extends Packet {
    public SyncRequestCommand() {
        super((byte) 0);

        this.setStx((byte) 0xAA);
        this.setMessageType((byte) 0x3E);
        this.setLengthByte((byte) 0x00);
        this.setCs((byte) 0xA5);
        this.setEtx1((byte) 0x5A);
        this.setEtx3((byte) 0x7E);
    }
}
