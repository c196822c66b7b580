/*
 * Builds an outgoing frame with message type 0x84 and a 2-byte payload, matching the constructor
 * argument and the length byte of 2. setSeaPressure fills that payload at offsets 3 and 4.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class PressureCommand extends Packet {
	
	public PressureCommand() {
		super((byte) 2);

		this.setStx((byte) 0xAA);
		this.setMessageType((byte) 0x84);
		this.setLengthByte((byte) 0x02);
		this.setCs((byte) 0xA5);
		this.setEtx1((byte) 0x5A);
		this.setEtx3((byte) 0x7E);
	}

	public void setSeaPressure(byte[] data) {
		// Copies data.length bytes starting at offset 3, so callers pass exactly two bytes. A null
		// array throws NullPointerException.
		System.arraycopy(data, 0, buffer, PressureField.SEA_PRESSURE.getOffset(), data.length);
	}

	public static enum PressureField {
		SEA_PRESSURE(0x03, 2);

		public final int offset;
		public final int length;

		private PressureField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
