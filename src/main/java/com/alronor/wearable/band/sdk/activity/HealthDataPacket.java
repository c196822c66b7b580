/*
 * Splits a received data frame into a one-byte send number at offset 3 and a 12-byte data block at
 * offsets 4 to 15. getData copies the block into a new array.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class HealthDataPacket extends Packet {
	public HealthDataPacket(byte[] data) {
		super(data);
	}

	public byte[] getData() {
		// The copy always has 12 bytes. A buffer of 4 to 15 bytes gives trailing zeros, and one
		// under 4 bytes throws ArrayIndexOutOfBoundsException.
		return Arrays.copyOfRange(buffer, HealthDataField.DATA.getOffset(), HealthDataField.DATA.getOffset()+ HealthDataField.DATA.getLength());
	}

	public byte getSendNum() {
		return buffer[HealthDataField.SEND_NUM.getOffset()];
	}

	public static enum HealthDataField {
		SEND_NUM(0x03, 1), 
	    DATA(0x04, 12);
		public final int offset;
		public final int length;

		private HealthDataField(int offset, int length) {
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
