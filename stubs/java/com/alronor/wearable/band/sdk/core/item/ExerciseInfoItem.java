// Stand-in for the PWB band SDK's ExerciseInfoItem (vendor code not in the tree), written from its
// callers (BandExerciseListener and care.shp BandOneManager, which reads the getters below).
package com.alronor.wearable.band.sdk.core.item;

/** The band's running totals during an exercise. The name getAlitude is the SDK's spelling. */
public class ExerciseInfoItem {
    public int step;
    public float distance;
    public float speed;
    public int calorie;
    public int time;
    public int alitude;

    public int getStep() { return step; }
    public float getDistance() { return distance; }
    public float getSpeed() { return speed; }
    public int getCalorie() { return calorie; }
    public int getTime() { return time; }
    public int getAlitude() { return alitude; }
}
