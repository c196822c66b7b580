/*
 * Exposes the single HRM byte at offset 3 of a received array.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HrmReply extends Packet {

	public HrmReply(byte[] buffer) {
		super(buffer);
	}
	
	public enum Field {
		HRM(3,1);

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
	
	public byte getHrm() {
		// Returns the raw signed byte; masking with 0xFF gives the unsigned value.
		return buffer[Field.HRM.getOffset()];
	}
}
