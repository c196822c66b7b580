// Stand-in for the PWB band SDK's ExerciseSyncDBItem (vendor code not in the tree), written from its
// caller care.shp background/BaseBandManager.
package com.alronor.wearable.band.sdk.core.item;

/** One per-minute record of an exercise sync: minute index, heart rate, altitude. */
public class ExerciseSyncDBItem {
    public int time;
    public int hrm;
    public int altitude;

    public int getTime() { return time; }
    public int getHrm() { return hrm; }
    public int getAltitude() { return altitude; }
}
