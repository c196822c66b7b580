// Stand-in for the PWB band SDK's SyncData (vendor code not in the tree), written from its caller
// core/BandRequestManager, which keeps the position of each multi-packet exchange in it.
package com.alronor.wearable.band.sdk.core;

import com.alronor.wearable.band.sdk.core.item.AlarmItem;

import java.util.ArrayList;

/** Progress of one multi-packet exchange with the band. Everything starts at 0 or null. */
class SyncData {
    /* alarm batch */
    public int alarmPos;
    public int alarmSize;
    private ArrayList<AlarmItem> alarmList;

    /* SMS and schedule text */
    public byte[] smsText;
    public int smsPacketCount;
    public int smsTextCount;
    public byte[] scheduleText;
    public int schedulePacketCount;
    public int scheduleTextCount;

    /* custom contents */
    public byte[] customContents;
    public int customContentsSendCnt;

    /* step, PPG and sleep sync */
    public int syncCount;
    public int syncIndex;
    public int sleepSyncIndex;

    /* exercise sync */
    public ExerciseModeState exerciseMode;
    public int exerciseSyncIndex;
    public int exerciseSettingValue;
    public int exerciseGoalStep;

    public ArrayList<AlarmItem> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(ArrayList<AlarmItem> alarmList) {
        this.alarmList = alarmList;
    }
}
