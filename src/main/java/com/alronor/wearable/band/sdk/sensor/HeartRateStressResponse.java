/*
 * Reads four single-byte fields from offsets 3 to 6 of a received array: status, measure status,
 * heart rate and stress. Each getter indexes the buffer directly.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HeartRateStressResponse extends Packet {
	public HeartRateStressResponse(byte[] data) {
		super(data);
	}

	/**
	 * Java bytes are signed, so readings above 127 come back negative unless the caller masks with
	 * 0xFF.
	 */
	public byte getHrm() {
		return buffer[HeartRateField.HRM.getOffset()];
	}

	public byte getMeasureStatus() {
		return buffer[HeartRateField.MEASURE_STATUS.getOffset()];
	}

	public byte getStatus() {
		return buffer[HeartRateField.STATUS.getOffset()];
	}

	/**
	 * Offset 6 is the last field, so the received array needs at least 7 bytes.
	 */
	public byte getStress() {
		return buffer[HeartRateField.STRESS.getOffset()];
	}

	public static enum HeartRateField {
		STATUS(0x03, 1), 
		MEASURE_STATUS(0x04, 1),
		HRM(0x05, 1),
		STRESS(0x06, 1);

		public final int offset;
		public final int length;

		private HeartRateField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
