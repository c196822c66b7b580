// Stand-in for the PWB band SDK's AlarmItem (vendor code not in the tree), written from its callers
// (core/BandRequestManager, core/SettingManager, care.shp alarm managers and SHPBandManager).
package com.alronor.wearable.band.sdk.core.item;

/**
 * One band alarm slot: number, enabled flag (1 or 0), time in minutes after midnight and the
 * Monday to Sunday repeat flags. Care code stores it as JSON with Gson.
 */
public class AlarmItem {
    private int alarmNum;
    private int alarmEnable;
    private int alarmTime;
    private boolean mon, tue, wed, thu, fri, sat, sun;

    public AlarmItem() {
    }

    public AlarmItem(int alarmNum, int alarmEnable, int alarmTime, boolean mon, boolean tue,
                     boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        this.alarmNum = alarmNum;
        this.alarmEnable = alarmEnable;
        this.alarmTime = alarmTime;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    public int getAlarmNum() { return alarmNum; }
    public void setAlarmNum(int alarmNum) { this.alarmNum = alarmNum; }
    public int getAlarmEnable() { return alarmEnable; }
    public void setAlarmEnable(int alarmEnable) { this.alarmEnable = alarmEnable; }
    public int getAlarmTime() { return alarmTime; }
    public void setAlarmTime(int alarmTime) { this.alarmTime = alarmTime; }
    public boolean getMon() { return mon; }
    public boolean getTue() { return tue; }
    public boolean getWed() { return wed; }
    public boolean getThu() { return thu; }
    public boolean getFri() { return fri; }
    public boolean getSat() { return sat; }
    public boolean getSun() { return sun; }
}
