/*
 * Holds six integer settings for the band as public fields, filled either by the six-argument
 * constructor or by the individual setters and read back through matching getters. No value is
 * checked or clamped, so any int, including a negative one, is stored exactly as given.
 */
package com.alronor.wearable.band.sdk.core.item;

public class SettingItem {
	
	/**
	 * Each field starts at 0, so an object from the no-argument constructor reports 0 for every
	 * setting until a setter runs.
	 */
	public int homeMode = 0;
	public int backLightOffTime = 0;
	public int screenBrightLevel = 0;
	public int heartRatePeriod = 0;
	public int vibrationStrength = 0;
	public int ecoMode = 0;

	public SettingItem() {

	}

	/**
	 * Arguments are assigned to the fields of the same names; because all six are int, passing two
	 * of them in swapped order still compiles.
	 */
	public SettingItem(int homeMode, int backLightOffTime, int screenBrightLevel, int heartRatePeriod, int vibrationStrength,
			int ecoMode) {
		this.homeMode = homeMode;
		this.backLightOffTime = backLightOffTime;
		this.screenBrightLevel = screenBrightLevel;
		this.heartRatePeriod = heartRatePeriod;
		this.vibrationStrength = vibrationStrength;
		this.ecoMode = ecoMode;
	}

	public int getBackLightOffTime() {
		return backLightOffTime;
	}

	public int getEcoMode() {
		return ecoMode;
	}

	public int getHeartRatePeriod() {
		return heartRatePeriod;
	}

	public int getHomeMode() {
		return homeMode;
	}

	public int getScreenBrightLevel() {
		return screenBrightLevel;
	}

	public int getVibrationStrength() {
		return vibrationStrength;
	}

	public void setBackLightOffTime(int backLightOffTime) {
		this.backLightOffTime = backLightOffTime;
	}

	public void setEcoMode(int ecoMode) {
		this.ecoMode = ecoMode;
	}

	public void setHeartRatePeriod(int heartRatePeriod) {
		this.heartRatePeriod = heartRatePeriod;
	}

	public void setHomeMode(int homeMode) {
		this.homeMode = homeMode;
	}

	public void setScreenBrightLevel(int screenBrightLevel) {
		this.screenBrightLevel = screenBrightLevel;
	}

	public void setVibrationStrength(int vibrationStrength) {
		this.vibrationStrength = vibrationStrength;
	}

	@Override
	public String toString() {
		// Lists all six fields in declaration order, for logging.
		return "SettingItem{" + "homeMode=" + this.homeMode + ", backLightOffTime=" + this.backLightOffTime + ", screenBrightLevel="
				+ this.screenBrightLevel + ", heartRatePeriod=" + this.heartRatePeriod + ", vibrationStrength=" + this.vibrationStrength
				+ ", ecoMode=" + this.ecoMode + '}';
	}
}
