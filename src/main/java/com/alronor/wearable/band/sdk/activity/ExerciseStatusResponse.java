/*
 * Reads three single-byte fields from consecutive offsets 3, 4 and 5 of a received byte array:
 * status, exercise mode and exercise status. Each getter indexes the buffer directly and makes no
 * copy.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ExerciseStatusResponse extends Packet {
	public ExerciseStatusResponse(byte[] data) {
		super(data);
	}

	public byte getExerciseMode() {
		// Throws ArrayIndexOutOfBoundsException if the received array is shorter than 5 bytes.
		return buffer[ExerciseStatusField.EXERCISE_MODE.getOffset()];
	}

	public byte getExerciseStatus() {
		return buffer[ExerciseStatusField.EXERCISE_STATUS.getOffset()];
	}

	public byte getStatus() {
		return buffer[ExerciseStatusField.STATUS.getOffset()];
	}

	public static enum ExerciseStatusField {
		STATUS(0x03, 1), EXERCISE_MODE(0x04, 1), EXERCISE_STATUS(0x05, 1);

		public final int offset;
		public final int length;

		private ExerciseStatusField(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
	}

}
