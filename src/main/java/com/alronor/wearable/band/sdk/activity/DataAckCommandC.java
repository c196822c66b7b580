/*
 * Builds an outgoing one-byte-payload frame with message type 0x42, in the same layout as the
 * other data acknowledgement commands. The constructor fills the fixed bytes and a length byte of
 * 1, and setSendNum sets offset 3.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataAckCommandC extends Packet {
	public DataAckCommandC() {
		super((byte) 1);

		this.setStx((byte) 0xAA);
		this.setMessageType((byte) 0x42);
		this.setLengthByte((byte) 0x01);
		this.setCs((byte) 0xA5);
		this.setEtx1((byte) 0x5A);
		this.setEtx3((byte) 0x7E);
	}

	/**
	 * Only offset 3 changes, and a later call replaces the earlier value.
	 */
	public void setSendNum(byte data) {
		buffer[DataAckCField.SEND_NUM.getOffset()] = data;
	}

	public static enum DataAckCField {
		SEND_NUM(0x03, 1);

		public final int offset;
		public final int length;

		private DataAckCField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
