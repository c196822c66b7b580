/*
 * Builds a message of type 0x33 carrying one status byte at offset 3, which is its only field.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusSetPacket extends Packet {

	public StatusSetPacket() {
		super((byte) 0x01);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x33);
		setLengthByte((byte) 0x01);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}

	public enum Field {
		STATUS(3, 1);

		public final int offset;
		public final int length;

		private Field(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}

	}

	public void setStatus(byte status) {
		// Writes buffer[3] directly; repeated calls keep only the last value.
		buffer[Field.STATUS.getOffset()] = status;
	}
}
