/*
 * Read-only view of a received array with six two-byte values back to back from offset 3, the same
 * offsets the step data reply uses. Each getter copies its slice out of buffer.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class SportSummaryDataReply extends Packet {

	public SportSummaryDataReply(byte[] buffer) {
		super(buffer);
	}
	
	
	/**
	 * STEP 3–4, DISTANCE 5–6, CALORIES 7–8, SPEED 9–10, TIME 11–12, ALTITUDE 13–14; unlike the
	 * sport data reply, no status byte comes first.
	 */
	public enum Field {
			STEP (3, 2),
			DISTANCE (5, 2),
			CALORIES (7, 2),
			SPEED (9, 2),
			TIME (11, 2),
			ALTITUDE (13, 2);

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

	public byte[] getStep()
	{
		// copyOfRange fills positions past the end of buffer with zeros, so a short array yields
		// trailing zeros instead of an error.
		return Arrays.copyOfRange(buffer, Field.STEP.getOffset(), Field.STEP.getOffset() + Field.STEP.getLength());
	}

	public byte[] getDistance(){
		return Arrays.copyOfRange(buffer, Field.DISTANCE.getOffset(), Field.DISTANCE.getOffset() + Field.DISTANCE.getLength());
	}
	
	public byte[] getCalories()
	{
		return Arrays.copyOfRange(buffer, Field.CALORIES.getOffset(), Field.CALORIES.getOffset() + Field.CALORIES.getLength());
	}

	public byte[] getSpeed()
	{
		return Arrays.copyOfRange(buffer, Field.SPEED.getOffset(), Field.SPEED.getOffset() + Field.SPEED.getLength());
	}

	public byte[] getTime()
	{
		return Arrays.copyOfRange(buffer, Field.TIME.getOffset(), Field.TIME.getOffset() + Field.TIME.getLength());
	}
	
	public byte[] getAltitude()
	{
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
}
