/*
 * Wraps a received byte array and hands out its single altitude byte as a copy.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class AltitudeReply extends Packet {

	public AltitudeReply(byte[] buffer) {
		super(buffer);
	}
	
	public enum Field {
		ALTITUDE(3,1);

		public final int offset;
		public final int length;

		private Field(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
		public int getLength()
		{
			return length;
		}
	}
	
	public byte[] getAltitude()
	{
		// copyOfRange(buffer, 3, 3 + 1) returns a new one-element array holding buffer[3],
		// independent of buffer.
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
}
