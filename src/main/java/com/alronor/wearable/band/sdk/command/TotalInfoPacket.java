/*
 * Builds a message of type 0x94 with a four-byte TOTAL_LENTH at offset 3 and a two-byte
 * TOTAL_PAGE_NUM at 7, together filling the six bytes given as its length.
 */
package com.alronor.wearable.band.sdk.command;

import com.alronor.wearable.band.sdk.packet.Packet;

public class TotalInfoPacket extends Packet {

	public TotalInfoPacket() {
		super((byte) 0x06);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x94);
		setLengthByte((byte)0x06);
		setCs((byte) 0xA5);
		setEtx1((byte)0x5A);
		setEtx3((byte)0x7E);
	}

	public enum Field {
		TOTAL_LENTH(3, 4), 
		TOTAL_PAGE_NUM(7, 2);

		public final int offset;
		public final int length;

		private Field(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}

	}

	public void setTotalLength(byte[] length) {
		// Copies the whole array from offset 3; it should be four bytes, because a fifth would
		// overwrite TOTAL_PAGE_NUM at offset 7.
		System.arraycopy(length, 0, buffer, Field.TOTAL_LENTH.getOffset(),
				length.length);
	}

	public void setTotalPageNum(byte[] num) {
		// Writes from offset 7; two bytes fill offsets 7 and 8, the end of the span.
		System.arraycopy(num, 0, buffer, Field.TOTAL_PAGE_NUM.getOffset(),
				num.length);
	}
}
