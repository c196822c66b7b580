// Stand-in for the PWB band SDK's ExerciseHistorySyncHrmDBItem (vendor code not in the tree),
// written from its callers in care.shp (background/BaseBandManager, BandExerciseDataBuilder).
package com.alronor.wearable.band.sdk.core.item;

/** One heart rate sample of an exercise: beats per minute at time (epoch ms). */
public class ExerciseHistorySyncHrmDBItem {
    public int hrm;
    public long time;

    public int getHrm() { return hrm; }
    public long getTime() { return time; }
}
