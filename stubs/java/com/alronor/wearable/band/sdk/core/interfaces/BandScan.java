// Stand-in for the PWB band SDK's BandScan (vendor code not in the tree), written from its callers
// (PWB_Client.bandScan() and care.shp SHPBandManager).
package com.alronor.wearable.band.sdk.core.interfaces;

public interface BandScan {
    /** Scans for bands for scanPeriod milliseconds; results go to the BandScanCallback. */
    void start(long scanPeriod);

    void stop();
}
