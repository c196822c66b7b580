package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface BandUrbanThermoMeasureListener.
 */
public interface BandUrbanThermoMeasureListener {

}
