/*
 * Declares no callbacks; UrbanMode registers and unregisters an instance of it.
 */
package com.alronor.wearable.band.sdk.core.interfaces;

public interface BandUrbanDBListener {
}
