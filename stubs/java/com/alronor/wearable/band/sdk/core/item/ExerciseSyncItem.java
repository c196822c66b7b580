// Stand-in for the PWB band SDK's ExerciseSyncItem (vendor code not in the tree), written from its
// callers core/BandRequestManager and care.shp background/BaseBandManager.
package com.alronor.wearable.band.sdk.core.item;

import java.util.ArrayList;
import java.util.List;

/** An exercise synced from the older bands: totals and the per-minute records. */
public class ExerciseSyncItem {
    public int step;
    public float distance;
    public float speed;
    public List<ExerciseSyncDBItem> exerciseSyncDBItems = new ArrayList<>();

    public int getStep() { return step; }
    public float getDistance() { return distance; }
    public float getSpeed() { return speed; }
    public List<ExerciseSyncDBItem> getExerciseSyncDBItems() { return exerciseSyncDBItems; }
}
