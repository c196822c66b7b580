/*
 * Builds an outgoing altitude-goal message in the inherited buffer. The constructor fixes the Stx,
 * message type, length byte, Cs, Etx1 and Etx3 values, and the setters then write caller-supplied
 * values at the offsets listed in Field. Any field whose setter is never called keeps its prior
 * contents.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class AltitudeGoalPacket extends Packet {

	public AltitudeGoalPacket() {
		// Eleven (0x0B) equals the span of the Field offsets, 3 through 13.
		super((byte) 0x0B);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x34);
		setLengthByte((byte) 0x0B);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}

	/**
	 * Offset and length pairs into buffer; the setters use only the offset and copy whatever array
	 * they are given.
	 */
	public enum Field {
		MODE(3, 1),
		GOAL_STEP(4, 2),
		GOAL_DISTANCE(6, 2),
		GOAL_TIME(8, 2),
		GOAL_ALTITUDE(10, 2),
		BASE_ALTITUDE(12, 2);
		
		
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

	public void setMode(byte mode) {
		buffer[Field.MODE.getOffset()] = mode;
	}
	
	/**
	 * Copies all of goalStep from offset 4, so it must be two bytes; a third byte would land on
	 * GOAL_DISTANCE at offset 6.
	 */
	public void setGoalStep(byte[] goalStep) {
		System.arraycopy(goalStep, 0, buffer, Field.GOAL_STEP.getOffset(), goalStep.length);
	}
	
	public void setGoalDistance(byte[] goalDistance) {
		System.arraycopy(goalDistance, 0, buffer, Field.GOAL_DISTANCE.getOffset(), goalDistance.length);
	}
	
	public void setGoalTime(byte[] goalTime) {
		System.arraycopy(goalTime, 0, buffer, Field.GOAL_TIME.getOffset(), goalTime.length);
	}
	
	public void setGoalAltitude(byte[] goalAltitude) {
		System.arraycopy(goalAltitude, 0, buffer, Field.GOAL_ALTITUDE.getOffset(), goalAltitude.length);
	}
	
	public void setBaseAltitude(byte[] baseAltitude) {
		System.arraycopy(baseAltitude, 0, buffer, Field.BASE_ALTITUDE.getOffset(), baseAltitude.length);
	}

}
