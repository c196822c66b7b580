/*
 * Reads a single status byte at offset 3 of a received array, in the same layout as
 * SensorStatusResponse. An array under 4 bytes throws ArrayIndexOutOfBoundsException.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SensorStatusResponseC extends Packet {
	public SensorStatusResponseC(byte[] data) {
		super(data);
	}
	
	public byte getStatus() {
		return buffer[SensorStatusFieldC.STATUS.getOffset()];
	}
	
	
	public static enum SensorStatusFieldC {
		STATUS(0x03, 1);

		public final int offset;
		public final int length;

		private SensorStatusFieldC(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
