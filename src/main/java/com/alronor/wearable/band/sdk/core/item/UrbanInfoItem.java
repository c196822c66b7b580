/*
 * Adds a step count, distance and calories to the PPG item it extends; toString also prints the
 * inherited hrm and stress values.
 */
package com.alronor.wearable.band.sdk.core.item;

import java.io.Serializable;

public class UrbanInfoItem extends PPGItem implements Serializable {
	public int step;
	public float distance;
	public int calories;

	/**
	 * The explicit zeroing gives the same values the Java field defaults would.
	 */
	public UrbanInfoItem() {
		this.step = 0;
		this.distance = 0.0F;
		this.calories = 0;
	}

	/**
	 * Takes calories, distance, step in that order, unlike UrbanInfoSyncItem, which takes step
	 * before distance and calories.
	 */
	public UrbanInfoItem(int calories, float distance, int step) {
		this.calories = calories;
		this.distance = distance;
		this.step = step;
	}

	public int getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public int getStep() {
		return step;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setStep(int step) {
		this.step = step;
	}

	@Override
	public String toString() {
		return "UrbanInfoItem{" + "hrm=" + this.hrm + ", stress=" + this.stress + ", step=" + this.step + ", distance=" + this.distance
				+ ", calories=" + this.calories + '}';
	}
}
