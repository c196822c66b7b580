/*
 * Exposes the status byte at offset 3 of a received array; its layout is the same as the status
 * reply's.
 */
package com.alronor.wearable.band.sdk.command;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusResponse extends Packet {

	public StatusResponse(byte[] buffer) {
		super(buffer);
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

	public byte getStatus() {
		return buffer[Field.STATUS.getOffset()];
	}
}
