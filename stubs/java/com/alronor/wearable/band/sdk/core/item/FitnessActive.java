// Stand-in for the PWB band SDK's FitnessActive (vendor code not in the tree), written from its
// callers core/SettingManager and care.shp SHPBandManager.setFavoriteExerciseList.
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.core.ExerciseModeState;

import java.util.LinkedHashMap;
import java.util.Map;

/** The exercises offered on the band, each on or off, and their count. */
public class FitnessActive {
    private int exerciseCount;
    public final Map<ExerciseModeState, Boolean> exercises = new LinkedHashMap<>();

    public int getExerciseCount() { return exerciseCount; }
    public void setExerciseCount(int exerciseCount) { this.exerciseCount = exerciseCount; }

    public void add(ExerciseModeState mode, boolean active) {
        exercises.put(mode, active);
    }
}
