/*
 * Reads a thermo reply. Status and measure status are single bytes at offsets 3 and 4, and a
 * 2-byte reading at offsets 5 and 6 is copied into a new array.
 */
package com.alronor.wearable.band.sdk.sensor;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class ThermoResponse extends Packet {
	public ThermoResponse(byte[] data) {
		super(data);
	}

	public byte getMeasureStatus() {
		return buffer[ThermoField.MEASURE_STATUS.getOffset()];
	}

	public byte getStatus() {
		return buffer[ThermoField.STATUS.getOffset()];
	}

	public byte[] getThermo() {
		// The slice ends at offset 7 exclusive, so the buffer needs 7 bytes to avoid zero padding.
		// A buffer under 5 bytes throws.
		return Arrays.copyOfRange(buffer, ThermoField.THERMO.getOffset(), ThermoField.THERMO.getOffset()
						+ ThermoField.THERMO.getLength());
	}

	public static enum ThermoField {
		STATUS(0x03, 1), MEASURE_STATUS(0x04, 1), THERMO(0x05, 2);

		public final int offset;
		public final int length;

		private ThermoField(int offset, int length) {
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
