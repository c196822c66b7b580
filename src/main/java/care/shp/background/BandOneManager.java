/*
 * Connects to one band model through the band SDK and keeps it configured. A lazily built
 * singleton creates the SDK client, and a callback stored in the inherited connectStateCallback
 * field reacts to connect and disconnect events. On connect it stops scanning, records the
 * connection in preferences, and pushes a fixed series of settings to the band. It then asks the
 * band whether it is in exercise mode, which decides whether to stop that exercise before syncing
 * daily data. During exercise, requestExercisingSync polls the band for live walking data, passes
 * heart rate to a listener and writes a calorie total back to the band.
 */
package care.shp.background;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IBandDataListener;
import care.shp.interfaces.IBaseBandListener;
import care.shp.interfaces.IGpsInfoListener;

import com.alronor.wearable.band.sdk.core.BandUUID;
import com.alronor.wearable.band.sdk.core.ConnectionState;
import com.alronor.wearable.band.sdk.core.ExerciseModeState;
import com.alronor.wearable.band.sdk.core.PWB_ClientManager;
import com.alronor.wearable.band.sdk.core.UserProfile;
import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client;
import com.alronor.wearable.band.sdk.core.item.ExerciseInfoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 밴드 1이랑 통신하는 프로토클 입니다.
 */

public class BandOneManager extends BaseBandManager implements IBaseBandListener {

    /**
     * Shared by the holder's constructor; it holds the application context of whatever context the
     * most recent getInstance call passed.
     */
    private static Context appContext;

    /**
     * Sets the static context before touching the holder, so the holder's initializer sees it on
     * the first call. The holder runs only once, so the singleton keeps the client that was built
     * from the first caller's application context.
     */
    public static BandOneManager getInstance(Context context) {
        appContext = context.getApplicationContext();

        return BandOneManagerHolder.MANAGER;
    }

    public BandOneManager() {}

    /**
     * The JVM initializes this class on the first access to MANAGER, which happens inside
     * getInstance after appContext is assigned.
     */
    private static class BandOneManagerHolder {
        public static final BandOneManager MANAGER = new BandOneManager(appContext);
    }

    /**
     * Requires appContext to be set already, because findStrongestDevice reads the static field
     * rather than the context argument.
     */
    public BandOneManager(Context context) {
        super(context);
        findStrongestDevice();

        connectStateCallback = new BandConnectStateCallback() {

            @Override
            public void onBandConnectState(int result, ConnectionState connectionState) {
                // Only a zero result is handled. Any other result, and any state other than
                // CONNECTED or DISCONNECTED, leaves preferences and the band untouched.
                if (result == 0) {
                    DeLog.d(logTag, "band connectionState = " + connectionState.toString());

                    switch (connectionState) {
                        case CONNECTED:
                            // Scanning stops first, and the connected flag is written before the
                            // setting requests that follow.
                            stopScan();

                            PreferencesUtil.setBandConnected(context, true);
                            //밴드 펌웨어 정보
                            requestFirmwareVersion(PreferencesUtil.getBandMacAddress(context));
                            //밴드 대시보드 디자인 및 그래프 디자인 설정
                            requestSetCustomContent("SHP");
                            //밴드 사용자의 손목 위치 설정
                            requestSetBandTilt();
                            //밴드 연결 해제 시 진동 설정
                            setBandDisconnectVibration(true);
                            //Exercise Mode의 시간과 거리, 칼로리 표시 단위 설정
                            requestExerciseDisplaySetting();
                            setInterval(10);
                            //수면 모드 시작시간과 종료시간을 밴드에 전달
                            requestSetSleepTimeSetting();

                            // The outcome depends on the band's exercise mode and the app's stored
                            // exercise-view flag. If the band is exercising and the app shows no
                            // exercise view, the band's exercise is stopped, and daily data syncs
                            // only if the stop returns 0. If the band is exercising and the view
                            // is shown, nothing changes. If the band is not exercising, the view
                            // flag is cleared and data syncs at once.
                            requestExerciseStatus(new IBandDataListener() {
                                @Override
                                public void checkExerciseMode(boolean isExerciseMode) {

                                    if (isExerciseMode) {

                                        if (!PreferencesUtil.isExerciseModeView(context)) {
                                            bandClient
                                                    .getExerciseMode()
                                                    .stopExercise(new OnCompleteListener() {
                                                        @Override
                                                        public void onResult(int resultCode, Object arg1) {
                                                            if (resultCode == 0) {
                                                                //밴드 일상모드 정보 동기화
                                                                getUrbanModeInfo(false);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                    else {
                                        PreferencesUtil.setExerciseModeView(context, false);
                                        //밴드 일상모드 정보 동기화
                                        getUrbanModeInfo(false);
                                    }
                                }
                            });
                            break;
                        case DISCONNECTED:
                            //연결 했던 기기를 한번이라도 등록 했을 경우에만
                            if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                                PreferencesUtil.setBandConnected(context, false);
                                if (stepCountListener != null) {
                                    stepCountListener.onConnected("DISCONNECTED", null, null);
                                }
                                requestDisConnectCallBack();
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Creates the SDK client with a fixed default profile (age 31, height 170, weight 70, gender
     * value 0) for the PWB_200 band type. The client is stored in the inherited bandClient field
     * that every other request here checks.
     */
    private void findStrongestDevice() {
        UserProfile userProfile = new UserProfile();
        userProfile.setAge(31);
        userProfile.setHeight(170);
        userProfile.setWeight(70);
        userProfile.setGender(0);

        bandClient = PWB_ClientManager.getInstance().create(appContext.getApplicationContext(), userProfile, BandUUID.PWB_200);
    }

    /**
     * Does nothing when no client exists. The walking-mode sync reply arrives later on the SDK
     * callback, so the listener call and the band update happen after this method has returned.
     */
    public void requestExercisingSync(final double pedometerCalorie, final int step, final int timeTick, final IGpsInfoListener listener) {
        if (bandClient != null) {
            ExerciseModeState exerciseModeState = ExerciseModeState.WALKING;

            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
            DeLog.band("<<< [Request] <<< [getExercisingSync DWB-100]");
            bandClient
                    .getExerciseMode()
                    .getExercisingSync(exerciseModeState, new OnCompleteListener() {
                        @Override
                        public void onResult(int resultCode, Object arg1) {
                            DeLog.band(">>> [Response] >>> [getExercisingSync result] = " + DeLog.bandResult(resultCode));

                            if (resultCode == 0) {
                                ExerciseInfoItem exerciseSyncItem = ((ExerciseInfoItem)arg1);

                                DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncItem getStep] = " + exerciseSyncItem.getStep());
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncItem getDistance] = " + exerciseSyncItem.getDistance());
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncItem getSpeed] = " + exerciseSyncItem.getSpeed());
                                // Heart rate is read from bits 8 to 15 of the item's calorie
                                // value. For example, 0x4B32 shifted right by 8 gives 0x4B, and
                                // the mask keeps 75.
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncDBItem getHrm] = " + ((exerciseSyncItem.getCalorie() >> 8) & 0xFF));
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncDBItem getTime] = " + exerciseSyncItem.getTime());
                                DeLog.band(">>> [Response] >>> [getExerciseSync exerciseSyncDBItem getAlitude] = " + exerciseSyncItem.getAlitude());
                                DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");

                                // The listener gets a map holding the same derived heart rate
                                // under "HRM" and the current wall-clock time in milliseconds.
                                if (listener != null) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("HRM", ((exerciseSyncItem.getCalorie() >> 8) & 0xFF));
                                    map.put("DATE_MILLISEC", System.currentTimeMillis());
                                    listener.getHrmData(map);
                                }
                                // A calorie value is sent to the band only once pedometer calories
                                // reach 1. The total adds the exercising calories computed from
                                // the GPS service's current exercise item, the heart rate and
                                // timeTick / 60.0 (a timeTick of 90 gives 1.5), and the sum is
                                // passed through CommonUtil.toMathFloor.
                                if (pedometerCalorie >= 1) {
                                    // Both branches send the same value. They differ only in the
                                    // last argument, which is true for an even step count and
                                    // false for an odd one.
                                    if (step % 2 == 0) {
                                        requestSetCustomContentCalories(CommonUtil.toMathFloor(pedometerCalorie + CommonUtil.getExercisingCalorie(appContext, SHPApplication.getInstance().getGpsInfoService().getmExerciseItem(), true, ((exerciseSyncItem.getCalorie() >> 8) & 0xFF), timeTick / 60.0), "#", "0"), false, true);
                                    }
                                    else {
                                        requestSetCustomContentCalories(CommonUtil.toMathFloor(pedometerCalorie + CommonUtil.getExercisingCalorie(appContext, SHPApplication.getInstance().getGpsInfoService().getmExerciseItem(), true, ((exerciseSyncItem.getCalorie() >> 8) & 0xFF), timeTick / 60.0), "#", "0"), false, false);
                                    }
                                }
                            }
                            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
                        }
                    });
        }
    }

    /**
     * Stored sleep times are treated as milliseconds within a day. Dividing by 3,600,000 gives the
     * hour, and the remainder divided by 60,000 gives the minute, so 81,000,000 becomes 22:30.
     */
    public void requestSetSleepTimeSetting() {
        if (bandClient != null) {
            int sleepStartHour = (int)PreferencesUtil.getSleepModeStartTime(appContext) / (60 * 60 * 1000);
            int sleepStartMin = (int)(PreferencesUtil.getSleepModeStartTime(appContext) % (60 * 60 * 1000) / 60000);

            int sleepEndHour = (int)PreferencesUtil.getSleepModeEndTime(appContext) / (60 * 60 * 1000);
            int sleepEndMin = (int)(PreferencesUtil.getSleepModeEndTime(appContext) % (60 * 60 * 1000) / 60000);

            //수면 알람 시작과 종료
            Pair<Long, Long> startEndTime = CommonUtil.getSleepModeTime(CommonUtil.getTodayDate(), PreferencesUtil.getSleepModeEndTime(appContext), PreferencesUtil.getSleepModeStartTime(appContext));
            // getSleepModeTime receives today's date with the end time passed before the start
            // time. Its first value schedules the start action under request code 100 and its
            // second the stop action under code 101. These local alarms are set before the band
            // request, whether or not the band accepts it.
            CommonUtil.setSleepModeAlarm(appContext, startEndTime.first, "care.shp.settings.action.START_SLEEP_ALARM", 100);
            CommonUtil.setSleepModeAlarm(appContext, startEndTime.second, "care.shp.settings.action.STOP_SLEEP_ALARM", 101);

            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
            DeLog.band(">>> [Request] >>> [setSleepTimeSetting sleepStartTime] = " + sleepStartHour + ":" + sleepStartMin);
            DeLog.band(">>> [Request] >>> [setSleepTimeSetting sleepEndTime] = " + sleepEndHour + ":" + sleepEndMin);
            // Values go in start-hour, start-minute, end-hour, end-minute order, and the band's
            // reply is only logged.
            bandClient.getBandSettings().setSleepTimeSetting(sleepStartHour, sleepStartMin, sleepEndHour, sleepEndMin, new OnCompleteListener() {
                @Override
                public void onResult(int resultCode, Object arg1) {
                    DeLog.band(">>> [Response] >>> [setSleepTimeSetting result] = " + DeLog.bandResult(resultCode));
                    DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
                }
            });

            DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161");
        }
    }

    /**
     * Exposes the client that findStrongestDevice stored, for callers working through the listener
     * interface.
     */
    @Override
    public PWB_Client getClient() {
        return bandClient;
    }
}
