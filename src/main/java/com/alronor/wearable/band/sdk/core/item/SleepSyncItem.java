/*
 * Extends the sleep record with one more timestamp, sleepTime, which toString formats through
 * TimeFormatter and puts in front of the parent's text with no separator.
 */
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.d.TimeFormatter;

import java.io.Serializable;
import java.util.Date;

public class SleepSyncItem extends SleepItem implements Serializable {

	public long sleepTime;

	public SleepSyncItem() {
		super();
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	@Override
	public String toString() {
		return "sleepTime="
				+ TimeFormatter.format(new Date(this.sleepTime)) + super.toString();
	}
}
