/*
 * Read-only view of a received array holding a two-byte time at 3, a one-byte HRM at 5 and a
 * two-byte altitude at 6.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class HrmAltitudeReply extends Packet {

	public HrmAltitudeReply(byte[] buffer) {
		super(buffer);
	}
	
	
	public enum Field {
			TIME (3, 2),
			HRM (5, 1),
			ALTITUDE (6, 2);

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
		// Signed byte; values above 127 read as negative unless masked with 0xFF.
		return buffer[Field.HRM.getOffset()];
	} 
	
	public byte[] getTime()
	{
		return Arrays.copyOfRange(buffer, Field.TIME.getOffset(), Field.TIME.getOffset() + Field.TIME.getLength());
	}
	
	public byte[] getAltitude()
	{
		// Returns a new array of buffer[6] and buffer[7].
		return Arrays.copyOfRange(buffer, Field.ALTITUDE.getOffset(), Field.ALTITUDE.getOffset() + Field.ALTITUDE.getLength());
	}
}
