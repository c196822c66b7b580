// Stand-in for the PWB band SDK's ExerciseHistoryInfoItem (vendor code not in the tree), written
// from its callers in care.shp (background/BaseBandManager, BandExerciseDataBuilder).
package com.alronor.wearable.band.sdk.core.item;

/** One exercise kept on the band: start and end (epoch ms), minutes, calories, speed, distance. */
public class ExerciseHistoryInfoItem {
    public long startTime;
    public long endTime;
    public int time;
    public int calories;
    public float speed;
    public float distance;

    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public int getTime() { return time; }
    public int getCalories() { return calories; }
    public float getSpeed() { return speed; }
    public float getDistance() { return distance; }
}
