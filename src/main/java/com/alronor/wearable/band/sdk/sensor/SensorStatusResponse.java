/*
 * Reads one status byte at offset 3 of a received array. The layout matches SensorStatusResponseC
 * and D, and an array under 4 bytes throws.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SensorStatusResponse  extends Packet {
	public SensorStatusResponse(byte[] data) {
		super(data);
	}
	
	public byte getStatus() {
		return buffer[SensorStatusField.STATUS.getOffset()];
	}
	
	
	public static enum SensorStatusField {
		STATUS(0x03, 1);

		public final int offset;
		public final int length;

		private SensorStatusField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
