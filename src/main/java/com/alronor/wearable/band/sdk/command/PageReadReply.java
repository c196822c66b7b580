/*
 * Exposes a status byte at offset 3 and a two-byte slice at offsets 4–5 of a received array.
 */
package com.alronor.wearable.band.sdk.command;

import com.alronor.wearable.band.sdk.packet.Packet;

import java.util.Arrays;

public class PageReadReply extends Packet {

	public PageReadReply(byte[] buffer) {
		super(buffer);
	}

	public enum Field {
		STATUS(3, 1),
		PAGE_NUM(4, 2);
		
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

	public byte getStatus() {
		return buffer[Field.STATUS.getOffset()];
	}

	public byte[] getPageData(){
		// Returns a copy of just the two PAGE_NUM bytes at offsets 4 and 5.
		return Arrays.copyOfRange(buffer, Field.PAGE_NUM.getOffset(), Field.PAGE_NUM.getOffset() + Field.PAGE_NUM.getLength());
	}
}
