// Stand-in for the PWB band SDK's ExerciseGoalItem (vendor code not in the tree), written from its
// callers core/BandRequestManager (requests 49, 52, 120) and care.shp.
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.core.ExerciseModeState;

/** Exercise mode and goals: steps, distance (km), time (minutes), altitude (m). */
public class ExerciseGoalItem {
    private ExerciseModeState mode;
    private int goalStep;
    private float goalDistance;
    private int goalTime;
    private int goalAltitude;

    public ExerciseModeState getMode() { return mode; }
    public void setMode(ExerciseModeState mode) { this.mode = mode; }
    public int getGoalStep() { return goalStep; }
    public void setGoalStep(int goalStep) { this.goalStep = goalStep; }
    public float getGoalDistance() { return goalDistance; }
    public void setGoalDistance(float goalDistance) { this.goalDistance = goalDistance; }
    public int getGoalTime() { return goalTime; }
    public void setGoalTime(int goalTime) { this.goalTime = goalTime; }
    public int getGoalAltitude() { return goalAltitude; }
    public void setGoalAltitude(int goalAltitude) { this.goalAltitude = goalAltitude; }
}
