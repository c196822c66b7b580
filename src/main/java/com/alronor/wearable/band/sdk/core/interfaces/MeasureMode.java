/*
 * Pairs each band measurement start with its stop: thermometer, altitude and PPG starts take a
 * measure listener, while swing start and every stop take an OnCompleteListener.
 */
package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface MeasureMode.
 */
public interface MeasureMode {
	public void thermometerMeasure(BandUrbanThermoMeasureListener listener);
	public void stopThermometer(OnCompleteListener listener);
	/**
	 * Only this start call also takes a float altitude.
	 */
	public void altitudeMeasure(float altitude, BandUrbanMeasureListener measureListener);
	public void stopAltitudeMeasure(OnCompleteListener listener);
	public void ppgMeasure(BandUrbanMeasureListener measureListener);
	public void stopPPGMeasure(OnCompleteListener listener);
	public void swingStart(OnCompleteListener listener);
	public void swingStop(OnCompleteListener listener);
}
