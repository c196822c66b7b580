/*
 * Prebuilt message with no Field entries, constructed with a zero length and message type 0x46.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class EmptyPacket extends Packet {

	public EmptyPacket() {
		super((byte) 0x00);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x46);
		setLengthByte((byte) 0x00);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}
}
