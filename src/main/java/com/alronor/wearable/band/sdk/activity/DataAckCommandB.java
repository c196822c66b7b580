/*
 * Builds an outgoing one-byte-payload frame with message type 0x48, laid out like DataAckCommand.
 * The constructor sets the fixed frame bytes with a length byte of 1, and setSendNum supplies the
 * one variable byte at offset 3.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataAckCommandB extends Packet {
	public DataAckCommandB() {
		super((byte) 1);

		this.setStx((byte) 0xAA);
		this.setMessageType((byte) 0x48);
		this.setLengthByte((byte) 0x01);
		this.setCs((byte) 0xA5);
		this.setEtx1((byte) 0x5A);
		this.setEtx3((byte) 0x7E);
	}

	/**
	 * Writes only offset 3, so it can be called again to reuse the same frame with another number.
	 */
	public void setSendNum(byte data) {
		buffer[DataAckBField.SEND_NUM.getOffset()] = data;
	}

	public static enum DataAckBField {
		SEND_NUM(0x03, 1);

		public final int offset;
		public final int length;

		private DataAckBField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
