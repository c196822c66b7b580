/*
 * Read-only view of a received array, giving one signed byte for HRM and fresh two-byte copies for
 * time, step, altitude and calories.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class FullDataReply extends Packet {

	public FullDataReply(byte[] buffer) {
		super(buffer);
	}
	
	/**
	 * Laid out back to back from offset 3: TIME 3–4, STEP 5–6, HRM 7, ALTITUDE 8–9, CALORIES
	 * 10–11.
	 */
	public enum Field {
			TIME (3,2),
			STEP (5, 2),
			HRM (7, 1),
			ALTITUDE (8, 2),
			CALORIES (10, 2);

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


	public byte getHrm()
	{
		// Returned as a signed Java byte, so a raw value above 127 comes back negative; mask with
		// 0xFF for 0 to 255.
		return buffer[Field.HRM.getOffset()];
	} 
	
	public byte[] getTime()
	{
		return Arrays.copyOfRange(buffer, Field.TIME.getOffset(), Field.TIME.getOffset() + Field.TIME.getLength());
	}
	
	public byte[] getStep()
	{
		return Arrays.copyOfRange(buffer, Field.STEP.getOffset(), Field.STEP.getOffset() + Field.STEP.getLength());
	}
	
	public byte[] getAltitude()
	{
		// Copies offsets 8 and 9 into a new array; changing it does not alter buffer.
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
	
	public byte[] getCalories()
	{
		return Arrays.copyOfRange(buffer, Field.CALORIES.getOffset(), Field.CALORIES.getOffset() + Field.CALORIES.getLength());
	}
	
}
