package com.alronor.wearable.band.sdk.core.interfaces;

/**
 * The Interface BandSettingListener to transfer message from band.
 */
public interface BandSettingListener {

}
