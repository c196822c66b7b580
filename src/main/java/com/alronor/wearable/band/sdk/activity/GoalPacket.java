/*
 * Builds the outgoing goal message of type 0x31. The constructor sets the fixed framing values,
 * and the setters place a status byte and four two-byte values at the Field offsets.
 */
package com.alronor.wearable.band.sdk.activity;

import com.alronor.wearable.band.sdk.packet.Packet;

public class GoalPacket extends Packet {

	public GoalPacket() {
		// Nine (0x09) matches the Field span, offsets 3 through 11.
		super((byte) 0x09);
		setStx((byte) 0xAA);
		setMessageType((byte) 0x31);
		setLengthByte((byte) 0x09);
		setCs((byte) 0xA5);
		setEtx1((byte) 0x5A);
		setEtx3((byte) 0x7E);
	}

	/**
	 * Uses the altitude-goal layout without GOAL_ALTITUDE, so BASE_ALTITUDE sits at offset 10, and
	 * STATUS takes the place of MODE.
	 */
	public enum Field {
		STATUS(3, 1),
		GOAL_STEP(4, 2),
		GOAL_DISTANCE(6, 2),
		GOAL_TIME(8, 2),
		BASE_ALTITUDE(10, 2);
		
		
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

	public void setStatus(byte status) {
		buffer[Field.STATUS.getOffset()] = status;
	}
	
	public void setGoalStep(byte[] goalStep) {
		// Copies the entire array from offset 4; it must hold two bytes or it spills into
		// GOAL_DISTANCE.
		System.arraycopy(goalStep, 0, buffer, Field.GOAL_STEP.getOffset(), goalStep.length);
	}
	
	public void setGoalDistance(byte[] goalDistance) {
		System.arraycopy(goalDistance, 0, buffer, Field.GOAL_DISTANCE.getOffset(), goalDistance.length);
	}
	
	public void setGoalTime(byte[] goalTime) {
		System.arraycopy(goalTime, 0, buffer, Field.GOAL_TIME.getOffset(), goalTime.length);
	}
	
	public void setBaseAltitude(byte[] baseAltitude) {
		System.arraycopy(baseAltitude, 0, buffer, Field.BASE_ALTITUDE.getOffset(), baseAltitude.length);
	}

}
