// Stand-in for the PWB band SDK's AlarmItem300 (vendor code not in the tree), written from its
// callers in care.shp (SHPBandManager, BandSettingSchedule*Fragment).
package com.alronor.wearable.band.sdk.core.item;

import com.alronor.wearable.band.sdk.core.ExerciseModeState;

/**
 * An exercise schedule slot of the newer bands: alarmNum is the day slot, alarmTime the start in
 * minutes after midnight, endTime the band's duration index, mode the exercise.
 */
public class AlarmItem300 extends AlarmItem {
    private ExerciseModeState mode;
    private int endTime;

    public AlarmItem300() {
    }

    public AlarmItem300(int alarmNum, int alarmEnable, ExerciseModeState mode, int alarmTime, int endTime) {
        setAlarmNum(alarmNum);
        setAlarmEnable(alarmEnable);
        setAlarmTime(alarmTime);
        this.mode = mode;
        this.endTime = endTime;
    }

    public ExerciseModeState getMode() { return mode; }
    public void setMode(ExerciseModeState mode) { this.mode = mode; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
}
