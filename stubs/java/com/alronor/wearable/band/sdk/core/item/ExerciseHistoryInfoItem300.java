// Stand-in for the PWB band SDK's ExerciseHistoryInfoItem300 (vendor code not in the tree), written
// from its caller care.shp BandExerciseDataBuilder, which casts list items of
// ExerciseHistoryInfoItem to it.
package com.alronor.wearable.band.sdk.core.item;

/** The newer bands' exercise record: adds the resting heart rate, the exercise mode and the total time. */
public class ExerciseHistoryInfoItem300 extends ExerciseHistoryInfoItem {
    public int stabilityHr;
    public com.alronor.wearable.band.sdk.core.ExerciseModeState mode;
    public TotalTime totalTime = new TotalTime();
}
