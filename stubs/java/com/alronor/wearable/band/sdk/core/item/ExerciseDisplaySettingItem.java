// Stand-in for the PWB band SDK's ExerciseDisplaySettingItem (vendor code not in the tree), written
// from its callers core/BandRequestManager (request 96) and care.shp background/BaseBandManager.
package com.alronor.wearable.band.sdk.core.item;

/**
 * The display setting with the heart rate item as well. BandRequestManager sends it as the long
 * request; BandSettings.setExerciseDisplaySetting takes it as an ExerciseDiplaySettingItem.
 */
public class ExerciseDisplaySettingItem extends ExerciseDiplaySettingItem {
    private boolean hrm = true;

    public boolean isHrm() { return hrm; }
    public void setHrm(boolean hrm) { this.hrm = hrm; }
}
