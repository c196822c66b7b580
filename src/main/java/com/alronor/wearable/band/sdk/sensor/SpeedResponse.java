/*
 * Parses a received speed reply using the nested enum's offsets. The status comes back as one byte
 * read from the buffer, and the two speed values come back as byte arrays that the caller decodes.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class SpeedResponse extends Packet {
	public SpeedResponse(byte[] data) {
		super(data);
	}

	public byte[] getHeadspeed() {
		// A buffer of 6 or 7 bytes gives zero padding here, and one under 6 throws
		// ArrayIndexOutOfBoundsException.
		return Arrays.copyOfRange(buffer, SpeedField.HEADSPEED.getOffset(), SpeedField.HEADSPEED.getOffset()
						+ SpeedField.HEADSPEED.getLength());
	}

	public byte[] getSpeed() {
		return Arrays.copyOfRange(buffer, SpeedField.SPEED.getOffset(), SpeedField.SPEED.getOffset()
						+ SpeedField.SPEED.getLength());
	}

	public byte getStatus() {
		// Needs at least 4 bytes in the buffer, since it indexes offset 3 directly.
		return buffer[SpeedField.STATUS.getOffset()];
	}

	/**
	 * SPEED reads bytes 4..5 and HEADSPEED reads bytes 6..7. Each getter returns its own new array.
	 */
	public static enum SpeedField {
		STATUS(0x03, 1), SPEED(0x04, 2), HEADSPEED(0x06, 2);

		public final int offset;
		public final int length;

		private SpeedField(int offset, int length) {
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
