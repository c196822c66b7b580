/*
 * Maps each exercise type to its integer code idx and keeps a lookup table for turning a code back
 * into a constant.
 */
package com.alronor.wearable.band.sdk.core;

import java.util.HashMap;

public enum ExerciseModeState {
	WALKING(0x00), RUNNING(0x01), CLIMBING(0x02), BICYCLE(0x03), TREADMILL(
			0x04), WEIGHT(0x05), SWIMMING(0x06), PILATES(0x07), CIRCUIT(0x08), ETC(
			0x09), TREADMILL_SENSOR(0x0A);

	/**
	 * The static block fills this once from values(); the codes run 0x00 to 0x0A without repeats.
	 */
	public static final HashMap<Integer, ExerciseModeState> modesByIndex = new HashMap<Integer, ExerciseModeState>(
			values().length);
	static {
		for (ExerciseModeState m : ExerciseModeState.values()) {
			modesByIndex.put(m.idx, m);
		}
	}

	public int idx;

	private ExerciseModeState(int idx) {
		this.idx = idx;
	}

	/**
	 * Returns null for any code outside the table, such as 0x0B.
	 */
	public static ExerciseModeState byMode(int idx) {
		return modesByIndex.get(idx);
	}

}
