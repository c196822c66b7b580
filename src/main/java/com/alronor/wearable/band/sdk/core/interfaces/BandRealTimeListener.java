package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface to deliver real time ppg information from band.
 */
public interface BandRealTimeListener {

}
