/*
 * Builds a message of type 0x40 with a one-byte length, whose only field, MODE at offset 3, is
 * written by setMode.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ModeSettingPacket extends Packet {

	public ModeSettingPacket() {
		super((byte) 0x01);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x40);
		setLengthByte((byte) 0x01);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}

	public enum Field {
		MODE(3, 1);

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

	public void setMode(byte mode) {
		// Overwrites buffer[3] directly, so a second call replaces the earlier mode.
		buffer[Field.MODE.getOffset()] = mode;
	}
}
