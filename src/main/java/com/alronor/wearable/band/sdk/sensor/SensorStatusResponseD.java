/*
 * Reads a single status byte at offset 3 of a received array, laid out like SensorStatusResponse
 * and C. Reading it needs at least 4 bytes.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SensorStatusResponseD extends Packet {
	public SensorStatusResponseD(byte[] data) {
		super(data);
	}
	
	public byte getStatus() {
		return buffer[SensorStatusFieldD.STATUS.getOffset()];
	}
	
	
	public static enum SensorStatusFieldD {
		STATUS(0x03, 1);

		public final int offset;
		public final int length;

		private SensorStatusFieldD(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
