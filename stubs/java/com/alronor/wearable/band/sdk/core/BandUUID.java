// Stand-in for the PWB band SDK's BandUUID (vendor code not in the tree), written from its callers
// in the SDK and in care.shp.
package com.alronor.wearable.band.sdk.core;

/**
 * The band models. level() orders them: the SDK takes the newer command set for
 * level() >= PWB_600.level().
 */
public enum BandUUID {
    PWB_100(100), PWB_200(200), PWB_250(250), PWB_600(600);

    private final int level;

    BandUUID(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
