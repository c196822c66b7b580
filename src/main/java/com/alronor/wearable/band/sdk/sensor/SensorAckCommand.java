/*
 * Builds a fixed no-payload frame with message type 0x8A. All its bytes are set in the
 * constructor, and the class has no setter.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SensorAckCommand extends Packet {
	
	public SensorAckCommand() {
		super((byte) 0);
		
		this.setStx((byte)0xAA);
		this.setMessageType((byte)0x8A);
		this.setLengthByte((byte)0x00);
		this.setCs((byte)0xA5);
		this.setEtx1((byte)0x5A);
		this.setEtx3((byte)0x7E);
	}

}
