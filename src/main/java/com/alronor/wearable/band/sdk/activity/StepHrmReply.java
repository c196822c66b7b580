/*
 * Read-only view of a received array with a two-byte step at 3, a one-byte HRM at 5 and a two-byte
 * altitude at 6.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class StepHrmReply extends Packet {

	public StepHrmReply(byte[] buffer) {
		super(buffer);
	}
	
	public enum Field {
		STEP(3,2), HRM(5, 1), ALTITUDE(6, 2);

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
		return Arrays.copyOfRange(buffer, Field.STEP.getOffset(), Field.STEP.getOffset() + Field.STEP.getLength());
	}

	public byte getHrm()
	{
		// Signed byte; mask with 0xFF for readings above 127.
		return buffer[Field.HRM.getOffset()];
	} 
	
	public byte[] getAltitude()
	{
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
}
