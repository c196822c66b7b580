/*
 * Read-only view of a received array holding six two-byte values from offset 3: step, distance,
 * calories, speed, time and altitude. Each getter builds a new array with copyOfRange, so the
 * stored message cannot be changed through a returned value.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class StepDataReply extends Packet {

	public StepDataReply(byte[] buffer) {
		super(buffer);
	}
	
	
	/**
	 * Fields run in two-byte steps from offset 3 to 14 with no status byte ahead of them.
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
		// Copies offsets 3 and 4 as raw bytes; callers combine the two bytes into a number
		// themselves.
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
