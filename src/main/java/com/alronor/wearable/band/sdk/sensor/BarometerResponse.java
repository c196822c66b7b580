/*
 * Reads a barometer reply. The status byte at offset 3 is read in place, and the 2-byte reading at
 * offsets 4 and 5 is returned as a new array.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class BarometerResponse extends Packet {
	public BarometerResponse(byte[] data) {
		super(data);
	}

	public byte[] getBaro() {
		// Returns exactly 2 bytes and leaves their byte order and scaling to the caller. A buffer
		// of 4 or 5 bytes gives zero padding.
		return Arrays.copyOfRange(buffer, BarometerField.BARO.getOffset(), BarometerField.BARO.getOffset()
						+ BarometerField.BARO.getLength());
	}
	public byte getStatus() {
		return buffer[BarometerField.STATUS.getOffset()];
	}


	public static enum BarometerField {
		STATUS(0x03, 1), BARO(0x04, 2);
		public final int offset;
		public final int length;

		private BarometerField(int offset, int length) {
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
