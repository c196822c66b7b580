/*
 * Decodes a received summary header: a status byte and an interval byte, then a two-byte total
 * length and a one-byte packet count for each of info, HRM and altitude, then a two-byte rest
 * time. Single-byte fields come back as signed bytes and multi-byte ones as copied arrays.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class SportSummaryReply extends Packet {

	public SportSummaryReply(byte[] buffer) {
		super(buffer);
	}
	
	
	/**
	 * Offsets run without gaps from 3 through 15; for example, HRM_TOTAL_DATA_LEN takes 8–9 and
	 * HRM_PACKET_CNT takes 10.
	 */
	public enum Field {
		STATUS(3, 1),
		INTERVAL(4, 1),
		INFO_TOTAL_DATA_LEN(5, 2),
		INFO_PACKET_COUNT(7, 1),
		HRM_TOTAL_DATA_LEN(8, 2),
		HRM_PACKET_CNT(10, 1),
		ALTITUDE_TOTAL_DATA_LEN(11, 2),
		ALTITUDE_PACKET_CNT(13, 1),
		REST_TIME(14, 2);

		public final int offset;
		public final int length;

		private Field(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}
		
		public int getLength() {
			return length;
		}
	}
	
	public byte getStatus()
	{
		return buffer[Field.STATUS.getOffset()];
	}
	
	public byte getInterval()
	{
		return buffer[Field.INTERVAL.getOffset()];
	}

	public byte getHrmPacketCount()
	{
		// Reads offset 10; a count above 127 comes back negative, so use the result & 0xFF.
		return buffer[Field.HRM_PACKET_CNT.getOffset()];
	}
	
	public byte getInfoPacketCount()
	{
		return buffer[Field.INFO_PACKET_COUNT.getOffset()];
	}
	
	public byte[] getInfoTotalDataLen()
	{
		return Arrays.copyOfRange(buffer, Field.INFO_TOTAL_DATA_LEN.getOffset(), Field.INFO_TOTAL_DATA_LEN.getOffset() + Field.INFO_TOTAL_DATA_LEN.getLength());
	}
	
	public byte[] getHrmTotalDataLen()
	{
		return Arrays.copyOfRange(buffer, Field.HRM_TOTAL_DATA_LEN.getOffset(), Field.HRM_TOTAL_DATA_LEN.getOffset() + Field.HRM_TOTAL_DATA_LEN.getLength());
	}
	
	public byte[] getRestTime()
	{
		// Copies offsets 14 and 15.
		return Arrays.copyOfRange(buffer, Field.REST_TIME.getOffset(), Field.REST_TIME.getOffset() + Field.REST_TIME.getLength());
	}
}
