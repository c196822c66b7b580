/*
 * Reads a sport data frame: one send-number byte at offset 3, then a 12-byte data block from
 * offset 4 that getData returns as a fresh copy.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class SportDataPacket extends Packet {
	public SportDataPacket(byte[] data) {
		super(data);
	}

	public byte[] getData() {
		// The result is always 12 bytes long. Bytes missing past the buffer end are zero, and a
		// buffer under 4 bytes throws.
		return Arrays.copyOfRange(buffer, SportDataField.DATA.getOffset(), SportDataField.DATA.getOffset()+ SportDataField.DATA.getLength());
	}

	public byte getSendNum() {
		return buffer[SportDataField.SEND_NUM.getOffset()];
	}

	public static enum SportDataField {
		SEND_NUM(0x03, 1), 
	    DATA(0x04, 12);
		public final int offset;
		public final int length;

		private SportDataField(int offset, int length) {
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
