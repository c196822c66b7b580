/*
 * Uses the same layout as HealthDataPacket: the send number is read in place at offset 3, and
 * getData copies the 12 bytes that follow into a new array.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class RecordDataPacket extends Packet {
	public RecordDataPacket(byte[] data) {
		super(data);
	}

	public byte[] getData() {
		// Copying from 4 to 16 means a 16-byte buffer gives the full block, shorter ones are
		// zero-padded, and under 4 bytes throws.
		return Arrays.copyOfRange(buffer, RecordDataField.DATA.getOffset(), RecordDataField.DATA.getOffset()+ RecordDataField.DATA.getLength());
	}

	public byte getSendNum() {
		return buffer[RecordDataField.SEND_NUM.getOffset()];
	}

	public static enum RecordDataField {
		SEND_NUM(0x03, 1), 
		DATA(0x04, 12);
		public final int offset;
		public final int length;

		private RecordDataField(int offset, int length) {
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
