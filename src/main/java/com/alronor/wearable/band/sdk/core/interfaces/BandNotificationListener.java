package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface to receive notification from band when you clicks buttons on
 * band.
 */
public interface BandNotificationListener {

}
