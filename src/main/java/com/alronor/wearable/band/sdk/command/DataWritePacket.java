/*
 * Builds a message of type 0x96 with the same layout as the send message: a send number at offset
 * 3 and twelve data bytes from offset 4.
 */
package com.alronor.wearable.band.sdk.command;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataWritePacket extends Packet {

	public DataWritePacket() {
		super((byte) 0x0D);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x96);
		setLengthByte((byte)0x0D);
		setCs((byte) 0xA5);
		setEtx1((byte)0x5A);
		setEtx3((byte)0x7E);
	}

	public enum Field {
		SEND_NUM(3, 1),
		DATA(4,12);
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


	public void setSendNum(byte sendNum) {
		buffer[Field.SEND_NUM.getOffset()] = sendNum;
	}

	public void setData(byte[] data) {
		// Copies the whole array from offset 4, so pass at most twelve bytes; any positions not
		// covered keep their earlier contents.
		System.arraycopy(data, 0, buffer, Field.DATA.getOffset(), data.length);
	}
	

}
