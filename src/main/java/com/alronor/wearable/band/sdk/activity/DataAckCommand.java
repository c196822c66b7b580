/*
 * Builds an outgoing frame with message type 0x4A and a one-byte payload. The constructor argument
 * and the length byte are both 1, the constructor fills the fixed frame bytes, and setSendNum
 * writes the single variable byte at offset 3.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataAckCommand extends Packet {
	public DataAckCommand() {
		super((byte) 1);

		this.setStx((byte) 0xAA);
		this.setMessageType((byte) 0x4A);
		this.setLengthByte((byte) 0x01);
		this.setCs((byte) 0xA5);
		this.setEtx1((byte) 0x5A);
		this.setEtx3((byte) 0x7E);
	}

	/**
	 * Overwrites offset 3 only and leaves the bytes set in the constructor as they are.
	 */
	public void setSendNum(byte data) {
		buffer[DataAckField.SEND_NUM.getOffset()] = data;
	}

	public static enum DataAckField {
		SEND_NUM(0x03, 1);

		public final int offset;
		public final int length;

		private DataAckField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
