/*
 * Prebuilt message with no fields, constructed with a zero length and message type 0x36.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class NoopPacket extends Packet {

	public NoopPacket() {
		super((byte) 0x00);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x36);
		setLengthByte((byte) 0x00);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}
}
