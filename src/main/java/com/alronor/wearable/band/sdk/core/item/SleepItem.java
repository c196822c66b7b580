/*
 * Carries one sleep record: three long timestamps, an hour value, and total and per-hour deep and
 * light figures, filled by one of three constructors or by setters. The record is Serializable,
 * but its date formatter is transient. readObject therefore rebuilds the formatter after the
 * default fields are read; without that step, toString on a deserialized copy would hit a null
 * formatter.
 */
package com.alronor.wearable.band.sdk.core.item;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepItem implements Serializable {
	public long startSleepTime = 0L;
	public long endSleepTime = 0L;
	public long currentSleepTime = 0L;
	public int sleepHour = 0;
	public int totalTime = 0;
	public int totalDeep = 0;
	public int totalLight = 0;
	public int hourDeep = 0;
	public int hourLight = 0;

	/**
	 * Used only by toString, and only for currentSleepTime; transient, so it is not written out
	 * when the object is serialized.
	 */
	public transient SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy. MM. dd HH:mm");

	public SleepItem() {

	}

	/**
	 * Sets only the totals and the per-hour deep and light figures; the timestamps, sleepHour,
	 * totalDeep and totalLight stay 0.
	 */
	public SleepItem(int totalTime, int hourDeep, int hourLight) {
		this.totalTime = totalTime;
		this.hourDeep = hourDeep;
		this.hourLight = hourLight;
	}

	/**
	 * Sets every field except endSleepTime and currentSleepTime, which stay 0 until their setters
	 * run.
	 */
	public SleepItem(long startSleepTime, int sleepHour, int totalTime,
			int totalDeep, int totalLight, int hourDeep, int hourLight) {
		this.startSleepTime = startSleepTime;
		this.sleepHour = sleepHour;
		this.totalTime = totalTime;
		this.totalDeep = totalDeep;
		this.totalLight = totalLight;
		this.hourDeep = hourDeep;
		this.hourLight = hourLight;
	}

	public long getCurrentSleepTime() {
		return currentSleepTime;
	}

	public long getEndSleepTime() {
		return endSleepTime;
	}

	public int getHourDeep() {
		return hourDeep;
	}

	public int getHourLight() {
		return hourLight;
	}

	public int getSleepHour() {
		return sleepHour;
	}

	public long getStartSleepTime() {
		return startSleepTime;
	}

	public int getTotalDeep() {
		return totalDeep;
	}

	public int getTotalLight() {
		return totalLight;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setCurrentSleepTime(long currentSleepTime) {
		this.currentSleepTime = currentSleepTime;
	}

	public void setEndSleepTime(long endSleepTime) {
		this.endSleepTime = endSleepTime;
	}

	public void setHourDeep(int hourDeep) {
		this.hourDeep = hourDeep;
	}

	public void setHourLight(int hourLight) {
		this.hourLight = hourLight;
	}

	public void setSleepHour(int sleepHour) {
		this.sleepHour = sleepHour;
	}

	public void setStartSleepTime(long startSleepTime) {
		this.startSleepTime = startSleepTime;
	}

	public void setTotalDeep(int totalDeep) {
		this.totalDeep = totalDeep;
	}

	public void setTotalLight(int totalLight) {
		this.totalLight = totalLight;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * defaultReadObject restores the non-transient fields first, then the formatter is recreated
	 * with the same pattern as the field initializer, since a transient field comes back null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.timeFormat = new SimpleDateFormat("yyyy. MM. dd HH:mm");
	}

	@Override
	public String toString() {
		// startSleepTime and endSleepTime are printed as raw longs, while currentSleepTime goes
		// through the formatter; a value of 0 is formatted as the epoch start in the default time
		// zone.
		return "SleepItem{" + "startSleepTime=" + this.startSleepTime + ", endSleepTime=" + this.endSleepTime + ", currentSleepTime="
				+ this.timeFormat.format(new Date(this.currentSleepTime)) + ", sleepHour=" + this.sleepHour + ", totalTime=" + this.totalTime
				+ ", totalDeep=" + this.totalDeep + ", totalLight=" + this.totalLight + ", hourDeep=" + this.hourDeep + ", hourLight="
				+ this.hourLight + '}';
	}
}
