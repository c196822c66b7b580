/*
 * Builds an outgoing frame with message type 0x3C that carries one payload byte. The constructor
 * sets the fixed frame bytes and a length byte of 1 that matches its argument, and setMode writes
 * the payload at offset 3.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ExerciseModeCommand extends Packet {
	public ExerciseModeCommand() {
		super((byte) 1);

		this.setStx((byte) 0xAA);
		this.setMessageType((byte) 0x3C);
		this.setLengthByte((byte) 0x01);
		this.setCs((byte) 0xA5);
		this.setEtx1((byte) 0x5A);
		this.setEtx3((byte) 0x7E);
	}

	/**
	 * The mode byte is stored as given with no range check, and it replaces any earlier value.
	 */
	public void setMode(byte mode) {
		buffer[ExerciseModeField.MODE.getOffset()] = mode;
	}

	public static enum ExerciseModeField {
		MODE(0x03, 1);

		public final int offset;
		public final int length;

		private ExerciseModeField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
