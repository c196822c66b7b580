/*
 * Holds one synced heart-rate and stress sample, tagged with an hour and a minute and an optional
 * timestamp in milliseconds. There is no setter for presentTimeMs, so it is set only by the
 * five-argument constructor or by writing the public field directly.
 */
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.d.TimeFormatter;

import java.io.Serializable;
import java.util.Date;

public class UrbanPPGInfoSyncItem implements Serializable {
	public int hour;
	public int minute;
	public int hrm;
	public int stress;
	public long presentTimeMs;

	public UrbanPPGInfoSyncItem() {
	}
	
	/**
	 * Leaves presentTimeMs at 0, so toString formats new Date(0) for such an object.
	 */
	public UrbanPPGInfoSyncItem(int hour, int minute, int hrm, int stress) {
		this.hour = hour;
		this.minute = minute;
		this.hrm = hrm;
		this.stress = stress;
	}

	public UrbanPPGInfoSyncItem(int hour, int minute, int hrm, int stress, long presentTimeMs) {
		this.hour = hour;
		this.minute = minute;
		this.hrm = hrm;
		this.stress = stress;
		this.presentTimeMs = presentTimeMs;
	}

	public int getHour() {
		return hour;
	}

	public int getHrm() {
		return hrm;
	}

	public int getMinute() {
		return minute;
	}

	public long getPresentTimeMs() {
		return presentTimeMs;
	}

	public int getStress() {
		return stress;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setHrm(int hrm) {
		this.hrm = hrm;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setStress(int stress) {
		this.stress = stress;
	}

	@Override
	public String toString() {
		// The output puts presentTimeMs before stress, not in declaration order.
		return "UrbanPPGInfoSyncItem{" + "hour=" + this.hour + ", minute=" + this.minute + ", hrm=" + this.hrm + ", presentTimeMs = "
					+ TimeFormatter.format(new Date(this.presentTimeMs))
					+ ", stress=" + this.stress + '}';
	}
}
