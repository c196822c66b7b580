/*
 * Builds a no-payload frame with message type 0x86, set up entirely in the constructor with a
 * length byte of 0.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SensorStartCommand extends Packet {
	
	public SensorStartCommand() {
		super((byte) 0);
		
		this.setStx((byte)0xAA);
		this.setMessageType((byte)0x86);
		this.setLengthByte((byte)0x00);
		this.setCs((byte)0xA5);
		this.setEtx1((byte)0x5A);
		this.setEtx3((byte)0x7E);
	}

}
