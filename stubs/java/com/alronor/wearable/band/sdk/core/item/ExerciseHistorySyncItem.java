// Stand-in for the PWB band SDK's ExerciseHistorySyncItem (vendor code not in the tree), written
// from its callers core/BandResponseManager and care.shp (BaseBandManager, SHPBandExerciseCallback).
package com.alronor.wearable.band.sdk.core.item;

import java.util.ArrayList;
import java.util.List;

/** The exercises synced from the band and, per exercise, its heart rate samples. */
public class ExerciseHistorySyncItem {
    public List<ExerciseHistoryInfoItem> exerciseSyncDBItems = new ArrayList<>();
    public List<List<ExerciseHistorySyncHrmDBItem>> exerciseSyncHrmDBItems = new ArrayList<>();

    public List<ExerciseHistoryInfoItem> getExerciseSyncDBItems() { return exerciseSyncDBItems; }
    public List<List<ExerciseHistorySyncHrmDBItem>> getExerciseSyncHrmDBItems() { return exerciseSyncHrmDBItems; }
}
