/*
 * Provides the alarm scheduling shared by subclasses, which supply the stored alarm list, the
 * PendingIntent fired for an alarm, and the way AlarmItem lists reach a band. Each active stored
 * alarm becomes an exact wake-up alarm in the system AlarmManager. Separately, the whole list is
 * converted into a fixed number of numbered band slots and handed to the subclass in one call.
 */
package care.shp.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import care.shp.background.model.BaseAlarmModel;
import care.shp.common.utils.CommonUtil;

import com.alronor.wearable.band.sdk.core.item.AlarmItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 모든 알람에 대한 기본 설정 할 수 있다.
 */

public abstract class BaseAlarmManager {

    /**
     * 알람 등록
     * @param context 밴드가 등록된 컨텍스트
     * @param alarmId 알람 아이디 값
     * @param time 알람 등록 시각
     */
    public void registerAlarmToAlarmManager(Context context, int alarmId, Date time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Returns without scheduling if the system alarm service is unavailable.
        if (alarmManager == null) {
            return;
        }

        // From API 23, the allow-while-idle variant is used so the alarm still fires during Doze;
        // older versions use setExact. Both use wall-clock time and wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), makeAlarmPendingIntent(context, alarmId));
        }
        else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), makeAlarmPendingIntent(context, alarmId));
        }
    }

    /**
     * 모든 알람 설정
     * @param context 알람을 설정한 컨텍스트
     */
    public void registerAllAlarm(Context context) {

        List<BaseAlarmModel> list = getAlarmAllData();
        for (BaseAlarmModel model : list) {

            // Only active models are scheduled. Inactive ones are skipped here and not cancelled.
            if (model.isActive) {

                registerAlarmToAlarmManager(context, model.id, CommonUtil.convertTimeToCalendar(model.time).getTime());
            }
        }
    }

    /**
     * 알람을 밴드에 등록한다.
     */
    protected void syncAlarmsToBand(int currentAlarmCount) {
        List<BaseAlarmModel> list = getAlarmAllData();
        int count = list.size();
        ArrayList<AlarmItem> alarmItems = new ArrayList<AlarmItem>();

        // Builds exactly currentAlarmCount slots with ids 1 to N, taken from list positions rather
        // than the models' own ids. Stored alarms past N are left out, and slots past the list
        // size become inactive placeholders at minute 0 with no repeat days. For example, with two
        // stored alarms and N = 3, slot 3 is a placeholder.
        for (int i = 1; i <= currentAlarmCount; i++) {
            // 알람이 없는 ID는 비활성화로 추가
            // 밴드는 한개의 알람만 추가하는 기능이 없으므로
            // 모든 알람을 설정해야한다.
            if (i > count) {
                int id = i;
                int activeFlag = 0;
                int minute = 0;
                boolean bActiveMon = false;
                boolean bActiveTue = false;
                boolean bActiveWed = false;
                boolean bActiveThu = false;
                boolean bActiveFri = false;
                boolean bActiveSat = false;
                boolean bActiveSun = false;

                alarmItems.add(new AlarmItem(id, activeFlag, minute
                        , bActiveMon, bActiveTue, bActiveWed, bActiveThu, bActiveFri, bActiveSat, bActiveSun));
            }
            else {
                int arrayIndex = i - 1;
                int activeFlag = list.get(arrayIndex).isActive ? 1 : 0;
                int id = i;
                // The time becomes minutes after midnight, so 07:30 gives 7 * 60 + 30 = 450.
                int minute = CommonUtil.convertTimeToCalendar(list.get(arrayIndex).time).get(Calendar.HOUR_OF_DAY) * 60
                                + CommonUtil.convertTimeToCalendar(list.get(arrayIndex).time).get(Calendar.MINUTE);
                // The seven flags fill the same constructor positions that the placeholder fills
                // with its Monday-to-Sunday values.
                boolean[] repeatDays = CommonUtil.checkDayVisible(list.get(arrayIndex).repeat);

                alarmItems.add(new AlarmItem(id, activeFlag, minute
                        , repeatDays[0], repeatDays[1], repeatDays[2], repeatDays[3]
                        , repeatDays[4], repeatDays[5], repeatDays[6]));
            }
        }

        // The list is handed over whole, and it is empty when currentAlarmCount is 0.
        setAlarmToBand(alarmItems);
    }

    protected abstract List<BaseAlarmModel> getAlarmAllData();

    protected abstract PendingIntent makeAlarmPendingIntent(Context context, int alarmId);

    protected abstract void setAlarmToBand(ArrayList<AlarmItem> alarmItems);
}
