/*
 * Reads a summary reply from a received byte array. Status and packet count are single bytes read
 * in place, while total data length and rest time are copied out as new 2-byte arrays at positions
 * set by the nested enum.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class ActivitySummaryResponse extends Packet {
	public ActivitySummaryResponse(byte[] data) {
		super(data);
	}

	public byte getPacketCnt() {
		return buffer[ActivitySummaryField.PACKET_CNT.getOffset()];
	}

	public byte[] getRestTime() {
		return Arrays.copyOfRange(buffer, ActivitySummaryField.REST_TIME.getOffset(), ActivitySummaryField.REST_TIME.getOffset()
						+ ActivitySummaryField.REST_TIME.getLength());
	}

	public byte getStatus() {
		return buffer[ActivitySummaryField.STATUS.getOffset()];
	}

	public byte[] getTotalDataLen() {
		return Arrays.copyOfRange(buffer, ActivitySummaryField.TOTAL_DATA_LEN.getOffset(), ActivitySummaryField.TOTAL_DATA_LEN.getOffset()
						+ ActivitySummaryField.TOTAL_DATA_LEN.getLength());
	}

	public static enum ActivitySummaryField {
		/**
		 * PACKET_CNT at offset 6 sits between the two 2-byte fields, so REST_TIME covers offsets 7
		 * and 8 and the buffer needs at least 9 bytes to read it unpadded.
		 */
		STATUS(0x03, 1), TOTAL_DATA_LEN(0x04, 2), PACKET_CNT(0x06, 1), REST_TIME(0x07, 2);

		public final int offset;
		public final int length;

		private ActivitySummaryField(int offset, int length) {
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
