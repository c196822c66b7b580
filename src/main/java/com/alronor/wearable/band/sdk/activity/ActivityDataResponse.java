/*
 * Wraps a received byte array and reads activity fields from fixed positions given by the nested
 * enum. Each multi-byte getter copies its slice with Arrays.copyOfRange, so callers get a fresh
 * array and changing it leaves the packet untouched, while the status getter reads one byte in
 * place. The getters keep no state and may be called in any order.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class ActivityDataResponse extends Packet {
	public ActivityDataResponse(byte[] data) {
		super(data);
	}

	public byte[] getAltitude() {
		// Copies offsets 14 and 15 (0x0E plus length 2). A buffer of 14 or 15 bytes yields zero
		// padding, and a shorter one throws ArrayIndexOutOfBoundsException.
		return Arrays.copyOfRange(buffer, ActivityDataField.ALTITUDE.getOffset(), ActivityDataField.ALTITUDE.getOffset()
						+ ActivityDataField.ALTITUDE.getLength());
	}

	public byte[] getCalories() {
		return Arrays.copyOfRange(buffer, ActivityDataField.CALORIES.getOffset(), ActivityDataField.CALORIES.getOffset()
						+ ActivityDataField.CALORIES.getLength());
	}

	public byte[] getDistance() {
		return Arrays.copyOfRange(buffer, ActivityDataField.DISTANCE.getOffset(), ActivityDataField.DISTANCE.getOffset()
						+ ActivityDataField.DISTANCE.getLength());
	}

	public byte[] getSpeed() {
		return Arrays.copyOfRange(buffer, ActivityDataField.SPEED.getOffset(), ActivityDataField.SPEED.getOffset()
						+ ActivityDataField.SPEED.getLength());
	}

	public byte getStatus() {
		return buffer[ActivityDataField.STATUS.getOffset()];
	}

	public byte[] getStep() {
		return Arrays.copyOfRange(buffer, ActivityDataField.STEP.getOffset(), ActivityDataField.STEP.getOffset()
						+ ActivityDataField.STEP.getLength());
	}

	public byte[] getTime() {
		return Arrays.copyOfRange(buffer, ActivityDataField.TIME.getOffset(), ActivityDataField.TIME.getOffset()
						+ ActivityDataField.TIME.getLength());
	}

	public static enum ActivityDataField {
		/**
		 * Fields sit back to back from offset 3: a 1-byte status, then six 2-byte fields at 4, 6,
		 * 8, 10, 12 and 14, so reading every field without padding needs at least 16 bytes.
		 */
		STATUS(0x03, 1), STEP(0x04, 2), DISTANCE(0x06, 2), CALORIES(0x08, 2), SPEED(0x0A, 2), TIME(0x0C, 2), ALTITUDE(0x0E, 2);

		public final int offset;
		public final int length;

		private ActivityDataField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getLength() {
			return length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
