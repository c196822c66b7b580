/*
 * Keeps a single AlarmManager alarm that broadcasts MQTT.RESTART to RestartReceiver ten minutes
 * after each setSchedule call. setSchedule first cancels the previous alarm, which also fetches
 * the AlarmManager on first use, and then picks the most precise alarm call the device's API level
 * supports. Cancel and create build their PendingIntents from the same request code, action and
 * receiver class, so cancel matches the pending alarm.
 */
package com.valtarel.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;

import java.util.Calendar;

public class MQTTScheduler {

    private static MQTTScheduler instance;
    /**
     * <p>기본 DEFAULT_SCHEDULE_TIME 밀리세컨드 후 체크</p>
     */
    public static final long DEFAULT_SCHEDULE_TIME = 10 * 60 * 1000;   // 10분
    /**
     * Used by MQTTService and RestartReceiver as the delay before closing a fresh connection:
     * 60000 ms.
     */
    public static final long DEFAULT_KEEP_ALIVE_TIME = 60 * 1000;   // 1분
    /**
     * Stays null until cancelSchedule fills it, which is why setSchedule calls cancelSchedule
     * before using it.
     */
    public AlarmManager privateAlarm;

    private MQTTScheduler() {
    }

    public static MQTTScheduler getInstance() {
        if (instance == null) {
            instance = new MQTTScheduler();
        }
        return instance;
    }

    public void setSchedule(Context ctx) {


        // Wall-clock time, matching RTC_WAKEUP. A call at time T fires at T + 600000 ms.
        long atime = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;
        CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(atime));

        int apiLevel = Build.VERSION.SDK_INT;
        CLog.i("Device os version: " + apiLevel + ", Release version: " + Build.VERSION.RELEASE);

        try {

            //  기존에 스케줄 돌아가고 있는 부분 취소
            cancelSchedule(ctx);

            // From API 23, setExactAndAllowWhileIdle can fire during Doze. From API 19, setExact
            // avoids the batching that set allows. Older devices use set.
            if(apiLevel >= Build.VERSION_CODES.M && apiLevel >= Build.VERSION_CODES.M) {
                CLog.d("Alarm schedule using setExactAndAllowWhileIdle.");
                privateAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atime, createRestartIntent(ctx));
            } else if(apiLevel >= Build.VERSION_CODES.KITKAT && apiLevel >= Build.VERSION_CODES.KITKAT) {
                CLog.d("Alarm schedule using setExact.");
                privateAlarm.setExact(AlarmManager.RTC_WAKEUP, atime, createRestartIntent(ctx));
            } else {
                CLog.d("Alarm schedule using set.");
                privateAlarm.set(AlarmManager.RTC_WAKEUP, atime, createRestartIntent(ctx));
            }

        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /**
     * 스케줄 작업 취소
     *
     * @param ctx
     */
    private void cancelSchedule(Context ctx) {
        CLog.d("cancelSchedule init..");

        if (privateAlarm == null) {
            privateAlarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        }

        try {
            Intent intent = new Intent(ctx, RestartReceiver.class);
            intent.setAction("MQTT.RESTART");
            // The same request code and intent as createRestartIntent, so this resolves to the
            // pending alarm's PendingIntent. The alarm is cancelled, and then the PendingIntent
            // itself.
            PendingIntent sender = PendingIntent.getBroadcast(ctx, 901232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            privateAlarm.cancel(sender);
            sender.cancel();
        } catch (Exception e) {
            CLog.e("[ cancelSchedule ] exception: " + e.getMessage());
        }
    }

    private PendingIntent createRestartIntent(Context ctx) {

        Intent intent = new Intent(ctx, RestartReceiver.class);
        intent.setAction("MQTT.RESTART");

        return PendingIntent.getBroadcast(ctx, 901232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
