/*
 * Holds a duration split into days, hours, minutes and seconds, either set directly or decoded
 * from a byte array.
 */
package com.alronor.wearable.band.sdk.core.item;

public class TotalTime {
	public int totalDay = 0;
	public int totalHour = 0;
	public int totalMinute = 0;
	public int totalSec = 0;

	public TotalTime() {

	}

	/**
	 * Reads the first four bytes as unsigned values 0 to 255 in the order day, hour, minute,
	 * second, so a byte 0xFF gives 255 rather than -1. Extra bytes are ignored, and an array
	 * shorter than four throws ArrayIndexOutOfBoundsException.
	 */
	public TotalTime(byte[] totalTime) {
		this.totalDay = (totalTime[0] & 0xff);
		this.totalHour = (totalTime[1] & 0xff);
		this.totalMinute = (totalTime[2] & 0xff);
		this.totalSec = (totalTime[3] & 0xff);
	}

	public int getTotalDay() {
		return totalDay;
	}

	public int getTotalHour() {
		return totalHour;
	}

	public int getTotalMinute() {
		return totalMinute;
	}

	public int getTotalSec() {
		return totalSec;
	}

	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}

	public void setTotalHour(int totalHour) {
		this.totalHour = totalHour;
	}

	public void setTotalMinute(int totalMinute) {
		this.totalMinute = totalMinute;
	}

	public void setTotalSec(int totalSec) {
		this.totalSec = totalSec;
	}

	@Override
	public String toString() {
		return "TotalTime{" + "totalDay=" + this.totalDay + ", totalHour=" + this.totalHour + ", totalMinute=" + this.totalMinute + ", totalSec="
				+ this.totalSec + '}';
	}

}
