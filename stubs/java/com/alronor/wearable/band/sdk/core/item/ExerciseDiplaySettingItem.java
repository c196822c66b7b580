// Stand-in for the PWB band SDK's ExerciseDiplaySettingItem (vendor code not in the tree; the name
// is the SDK's own spelling), written from its callers core/BandRequestManager (request 96) and
// core/SettingManager.
package com.alronor.wearable.band.sdk.core.item;

/** Which values the band shows during exercise. Every item is shown until turned off. */
public class ExerciseDiplaySettingItem {
    private boolean time = true;
    private boolean step = true;
    private boolean distance = true;
    private boolean calorie = true;
    private boolean speed = true;
    private boolean altitude = true;

    public boolean isTime() { return time; }
    public boolean isStep() { return step; }
    public boolean isDistance() { return distance; }
    public void setDistance(boolean distance) { this.distance = distance; }
    public boolean isCalorie() { return calorie; }
    public void setCalorie(boolean calorie) { this.calorie = calorie; }
    public boolean isSpeed() { return speed; }
    public void setSpeed(boolean speed) { this.speed = speed; }
    public boolean isAltitude() { return altitude; }
    public void setAltitude(boolean altitude) { this.altitude = altitude; }
}
