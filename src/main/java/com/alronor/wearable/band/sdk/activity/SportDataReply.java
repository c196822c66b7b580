/*
 * Read-only view of a received array carrying a status byte followed by six two-byte values: step,
 * distance, calories, speed, time and altitude. Each getter returns a fresh copy, so callers may
 * change the result without altering the stored message.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class SportDataReply extends Packet {

	public SportDataReply(byte[] buffer) {
		super(buffer);
	}
	
	
	/**
	 * STATUS sits at 3, then the two-byte fields start at 4, 6, 8, 10, 12 and 14, with the last
	 * ending at offset 15.
	 */
	public enum Field {
			STATUS (3,1),
			STEP (4, 2),
			DISTANCE (6, 2),
			CALORIES (8, 2),
			SPEED (10, 2),
			TIME (12, 2),
			ALTITUDE (14, 2);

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


	public byte getStatus()
	{
		// Signed byte read straight from buffer[3].
		return buffer[Field.STATUS.getOffset()];
	} 
	
	public byte[] getStep()
	{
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
		// Copies offsets 14 and 15; if buffer ends before offset 16, copyOfRange pads the missing
		// positions with zeros, and if it ends before 14 it throws.
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
}
