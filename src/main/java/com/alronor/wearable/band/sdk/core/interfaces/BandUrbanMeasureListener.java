package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface BandUrbanMeasureListener.
 */
public interface BandUrbanMeasureListener {

}
