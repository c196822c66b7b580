/*
 * Holds one synced activity sample: an int time value, a step count, distance, calories and an
 * optional timestamp in milliseconds. The four-argument constructor leaves presentTimeMs at 0, and
 * toString then passes new Date(0) to TimeFormatter.
 */
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.d.TimeFormatter;

import java.io.Serializable;
import java.util.Date;

public class UrbanInfoSyncItem implements Serializable {
	public int time;
	public int calories;
	public float distance;
	public int step;
	public long presentTimeMs;

	public UrbanInfoSyncItem() {

	}

	/**
	 * Parameters come as time, step, distance, calories, while the body assigns them in another
	 * order; callers must follow the parameter order.
	 */
	public UrbanInfoSyncItem(int time, int step, float distance, int calories) {
		this.time = time;
		this.calories = calories;
		this.distance = distance;
		this.step = step;
	}

	/**
	 * Same as the four-argument form, and also stores presentTimeMs.
	 */
	public UrbanInfoSyncItem(int time, int step, float distance, int calories, long presentTimeMs) {
		this.time = time;
		this.calories = calories;
		this.distance = distance;
		this.step = step;
		this.presentTimeMs = presentTimeMs;
	}

	public int getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public long getPresentTimeMs() {
		return presentTimeMs;
	}
	
	public int getStep() {
		return step;
	}

	public int getTime() {
		return time;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setPresentTimeMs(long presentTimeMs) {
		this.presentTimeMs = presentTimeMs;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Prints presentTimeMs through TimeFormatter, while every other field is printed as its
		// raw value.
		return "UrbanInfoSyncItem{" + "time=" + this.time + ", step=" + this.step + ", distance=" + this.distance + ", calories="
				+ this.calories + ", presentTimeMs=" + TimeFormatter.format(new Date(this.presentTimeMs)) + '}';
	}

}
