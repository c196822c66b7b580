/*
 * Builds a message of type 0x90 with three one-byte settings: display time at offset 3, vibrate at
 * 4 and storage type at 5. Each setter writes its byte directly, so they can be called in any
 * order.
 */
package com.alronor.wearable.band.sdk.command;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DisplaySettingPacket extends Packet {

	public DisplaySettingPacket() {
		// Three (0x03) matches the three one-byte fields at offsets 3 to 5.
		super((byte) 0x03);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x90);
		setLengthByte((byte) 0x03);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}

	public enum Field {
		DISPLAY_TIME(3, 1),
		VIBRATE(4,1),
		STORAGE_TYPE(5, 1);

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

	public void setDisplayTime(byte time) {
		buffer[Field.DISPLAY_TIME.getOffset()] = time;
	}

	public void setVibrate(byte vibrate) {
		buffer[Field.VIBRATE.getOffset()] = vibrate;
	}

	public void setStorageType(byte type) {
		buffer[Field.STORAGE_TYPE.getOffset()] = type;
	}

}
