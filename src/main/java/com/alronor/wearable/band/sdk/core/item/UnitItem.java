/*
 * Records which unit applies to altitude, distance and speed, each as a two-value enum. The fields
 * start null, so each getter returns null until its setter has been called.
 */
package com.alronor.wearable.band.sdk.core.item;

import java.io.Serializable;

public class UnitItem implements Serializable {

	public enum ALTITUDE {
		M, FEET;
	}

	public enum DISTANCE {
		KM, MILE;

	}

	public enum SPEED {
		KMH, MPH;
	}

	public ALTITUDE altitude;
	public DISTANCE distance;
	public SPEED speed;

	public ALTITUDE getAltitude() {
		return altitude;
	}

	public DISTANCE getDistance() {
		return distance;
	}

	public SPEED getSpeed() {
		return speed;
	}

	public void setAltitude(ALTITUDE altitude) {
		this.altitude = altitude;
	}

	public void setDistance(DISTANCE distance) {
		this.distance = distance;
	}

	public void setSpeed(SPEED speed) {
		this.speed = speed;
	}
}
