/*
 * Exposes one status byte at offset 3 of a received array. Reading it needs at least 4 bytes, or
 * ArrayIndexOutOfBoundsException is thrown.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class MeasureStatusResponse extends Packet {
	public MeasureStatusResponse(byte[] data) {
		super(data);
	}
	
	public byte getStatus() {
		return buffer[MeasureStatusField.STATUS.getOffset()];
	}
	
	
	public static enum MeasureStatusField {
		STATUS(0x03, 1);

		public final int offset;
		public final int length;

		private MeasureStatusField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
