/*
 * Owns the wrist-band connection through the PWB SDK client, as one lazily created instance shared
 * across the app. The private constructor builds the client from the stored user profile and
 * installs a connection-state callback. On connect, that callback registers urbanListener and
 * pushes settings to the band. On disconnect, it either reconnects or tears the session down.
 * urbanListener stores step, heart-rate, sleep and battery readings in the local database,
 * preferences and the server. exerciseListener removes calories counted while paused and passes
 * the rest to the GPS listener and, in team mode, to SocketManager. Most public methods send one
 * request only when a client exists and reports connected, logging the request and the result
 * code.
 */
package care.shp.background;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IBaseBandListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.data.BandRawDataModel;
import care.shp.model.server.SleepMultiSaveModel;
import care.shp.model.server.SleepSaveModel;
import care.shp.services.auth.activity.IntroActivity;
import care.shp.services.dashboard.activity.teamshp.SocketManager;

import com.alronor.wearable.band.sdk.core.BandUUID;
import com.alronor.wearable.band.sdk.core.ConnectionState;
import com.alronor.wearable.band.sdk.core.ExerciseModeState;
import com.alronor.wearable.band.sdk.core.PWB_ClientManager;
import com.alronor.wearable.band.sdk.core.UserProfile;
import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback;
import com.alronor.wearable.band.sdk.core.interfaces.BandExerciseListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanListener;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client;
import com.alronor.wearable.band.sdk.core.item.AlarmItem;
import com.alronor.wearable.band.sdk.core.item.ConditionInfoItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseInfoItem;
import com.alronor.wearable.band.sdk.core.item.SleepItem;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoSyncItem;
import com.alronor.wearable.band.sdk.core.item.UrbanPPGInfoSyncItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bandClient, connectStateCallback, stepCountListener, baseCalory and requestManager are used here
 * but not declared here, so they come through BaseBandManager and are shared with it.
 */
public class BandTwoManager extends BaseBandManager implements IBaseBandListener {

    /**
     * Static so the holder's static initializer can read it. getInstance stores the application
     * context here, and the listeners below use it for preferences, strings and notifications.
     */
    @SuppressWarnings("StaticFieldLeak")
    private static Context appContext;

    /**
     * Set by setGpsInfoListener and may stay null. Real-time heart rate and calories are delivered
     * to it only while the GPS service is in the "play_type_start" state, and it is handed to
     * requestExerciseSyncHistory when the band stops an exercise.
     */
    private IGpsInfoListener gpsInfoListener;

    /**
     * Pause accounting for the five-argument exerciseRealTimeInfo. exercisePaused mirrors the GPS
     * play type, and lastExerciseValue is the last calorie reading seen. Both are reset to false
     * and 0 by setRegisterBandExerciseListener.
     */
    private boolean exercisePaused;
    private int lastExerciseValue;

    /**
     * Team mode flag set by setTeamSHP. When true, a disconnect triggers an immediate reconnect
     * instead of the teardown, and each real-time exercise reading is also sent through
     * SocketManager.
     */
    private boolean teamShp;

    /**
     * Unlike the private constructor, this does not run findStrongestDevice or install
     * connectStateCallback.
     */
    public BandTwoManager() {}

    /**
     * Returns the single shared instance. Every call overwrites appContext with the caller's
     * application context, but the instance is built only once, on the first call.
     */
    public static BandTwoManager getInstance(Context context){
        // Must run before BandTwoManagerHolder is first touched, because the holder's initializer
        // passes appContext to the constructor.
        appContext = context.getApplicationContext();
        return BandTwoManagerHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class on its first access and does so once,
     * even with concurrent callers. This makes instance creation lazy and single.
     */
    private static class BandTwoManagerHolder {
        private static final BandTwoManager instance = new BandTwoManager(appContext);
    }

    /**
     * Builds the UserProfile the SDK needs from the stored profile and creates the client for the
     * PWB_250 band type, storing it in bandClient. Every later band request goes through that
     * client.
     */
    private void findStrongestDevice(){
        UserProfile userProfile = new UserProfile();
        userProfile.setAge(CommonUtil.getProfile(appContext).profile.age);
        // Height and weight are rounded to the nearest whole number before the int cast, so 172.6
        // becomes 173 and 64.4 becomes 64.
        userProfile.setHeight((int) Math.round(CommonUtil.getProfile(appContext).profile.height));
        userProfile.setWeight((int) Math.round(CommonUtil.getProfile(appContext).profile.weight));
        // A stored gender equal to "C01601" maps to 0. Any other value, including null, maps to 1.
        userProfile.setGender(!"C01601".equals(CommonUtil.getProfile(appContext).profile.gender) ? 1 : 0);

        // Replaces any client held in bandClient. The application context is passed, so the SDK
        // client does not hold an activity.
        bandClient = PWB_ClientManager.getInstance()
                .create(appContext.getApplicationContext(), userProfile, BandUUID.PWB_250);
    }

    /**
     * Reached only from BandTwoManagerHolder. The client is created first, because the connection
     * callback built next calls methods that dereference bandClient.
     */
    private BandTwoManager(final Context context){
        super(context);

        // Through getInstance, this is already the application context. The constructor's own
        // context parameter is also captured by the callback for several preference reads.
        appContext = context;

        findStrongestDevice();

        // Runs for every connection-state change the SDK reports. A nonzero state aborts scanning.
        // State 0 with CONNECTED or DISCONNECTED drives setup or teardown, and other connection
        // states are ignored.
        this.connectStateCallback = new BandConnectStateCallback() {
            @Override
            public void onBandConnectState(int state, ConnectionState connectionState) {

                DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.logBand("<<< [Request] <<< [onBandConnectState]");
                DeLog.logBand(">>> [Response] >>> [onBandConnectState state] = " + DeLog.bandResult(state));

                // Only result code 0 is treated as a valid state report. Any other code goes to
                // the else branch, which stops scanning and reports the scan as cancelled.
                if(state == 0){

                    DeLog.logBand(">>> [Response] >>> [onBandConnectState connectionState] = " + connectionState.toString());

                    switch (connectionState) {
                        case CONNECTED:

                            // The order matters for setup. Scanning stops and the connected flag
                            // is persisted before the interval is set and urbanListener is
                            // registered, and then the firmware, tilt, disconnect-vibration,
                            // sleep-time, alarm and lock-screen settings are pushed in that order.
                            stopScan();
                            PreferencesUtil.setBandConnected(appContext, true);

                            // Restores the PPG measuring interval saved in preferences, since the
                            // band does not keep it across connections.
                            setInterval(PreferencesUtil.getUrbanPPGInterval(context));
                            // Registers urbanListener, so live step, sleep and battery data start
                            // flowing only after a connection.
                            buildExerciseSaveList();

                            // The firmware request is keyed by the stored MAC address. Its stored
                            // result is what the DISCONNECTED branch checks to tell a known band
                            // from one never set up.
                            requestFirmwareVersion(PreferencesUtil.getBandMacAddress(appContext));
                            requestSetBandTilt();
                            setBandDisconnectVibration(true);
                            requestSetSleepTimeSetting();
                            getAlarmSetting();

                            // Reapplies the stored lock-screen entry time. setEnterTime sends it
                            // only if the band still reports connected.
                            setEnterTime(PreferencesUtil.getBandLockerTime(context));

                            break;
                        case DISCONNECTED:

                            // An empty stored firmware string means setup never completed. Then
                            // there is nothing to tear down, and the step listener is told no band
                            // was found.
                            if(!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(appContext))){

                                // In team mode, the link is reopened at once with the stored MAC
                                // address and name. The return skips the teardown, the delayed
                                // reset reconnect and the closing log line.
                                if(teamShp){

                                    requestConnect("C03102", PreferencesUtil.getBandMacAddress(context),
                                            PreferencesUtil.getBandName(context));
                                    return;

                                }else {

                                    // Without the band, the GPS service is switched to METs-based
                                    // values. This is skipped when no GPS service is running.
                                    if(SHPApplication.getInstance().getGpsInfoService() != null){

                                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                                        DeLog.band("setMets = true");
                                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                                        SHPApplication.getInstance().getGpsInfoService().setMets(true);
                                    }

                                    // Both listeners are unregistered before the connected flag is
                                    // cleared, so no band callback arrives after the app considers
                                    // the band gone.
                                    setUnRegisterBandUrbanListener();
                                    setUnRegisterBandExerciseListener();

                                    PreferencesUtil.setBandConnected(appContext, false);

                                    // "DISCONNECTED" is the string the step listener receives for
                                    // a lost band. The two extra arguments are always null here.
                                    if (stepCountListener != null) {
                                        stepCountListener.onConnected("DISCONNECTED", null, null);
                                    }

                                    // Hands the disconnection to the base class after the local
                                    // state has been cleared.
                                    requestDisConnectCallBack();
                                }

                            } else {
                                // Sent when the band never completed setup, that is when no
                                // firmware info is stored.
                                if(stepCountListener != null){
                                    stepCountListener.onConnected("NO_SEARCH_BAND", null, null);
                                }
                            }

                            // Delayed reconnect after a band reset
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs one second after any non-team disconnect. A reconnect
                                    // happens only when the reset-state preference is set, and
                                    // clearing it afterwards makes this a single attempt per
                                    // reset. The Handler binds to the Looper of the thread that
                                    // delivers this callback.
                                    if(PreferencesUtil.getBandResetState(context)){

                                        requestConnect("C03102", PreferencesUtil.getBandMacAddress(context),
                                                PreferencesUtil.getBandName(context));

                                        //Finish reset process.
                                        PreferencesUtil.setBandResetState(context, false);
                                    }
                                }
                            }, 1000L);

                            break;

                        default:
                            break;
                    }
                }else {
                    // Any nonzero state ends scanning. The step listener gets
                    // bandScanCancel(false) so its UI can leave the scanning state.
                    stopScan();

                    if(stepCountListener != null){
                        stepCountListener.bandScanCancel(false);
                    }
                }

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            }
        };
    }

    /**
     * Registers urbanListener with the client's urban mode. It is called from the CONNECTED
     * branch, so bandClient is non-null there.
     */
    private void buildExerciseSaveList(){

        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [registerBandUrbanListener]");
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

        bandClient.getUrbanMode().registerBandUrbanListener(urbanListener);
    }

    /**
     * 밴드 액션 Off
     */
    public void setUnRegisterBandUrbanListener() {

        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [unRegisterBandUrbanListener]");
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

        // Counterpart of buildExerciseSaveList. It is called on disconnect so urbanListener stops
        // receiving data.
        bandClient.getUrbanMode().unRegisterBandUrbanListener();
    }

    /**
     * 운동 모드 하기 위한 리스너 설정하기
     */
    public void setRegisterBandExerciseListener() {

        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [registerBandExerciseListener]");
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

        // Resets the calorie pause accounting before the listener starts delivering. Without this,
        // baseCalory from a previous session would be subtracted from the new one.
        exercisePaused = false;
        baseCalory = 0;
        lastExerciseValue = 0;

        // From here, band-started exercises and real-time readings arrive in exerciseListener.
        bandClient.getExerciseMode().registerBandExerciseListener(exerciseListener);
    }

    /**
     * 운동 모드 리스너 사용 종료
     */
    public void setUnRegisterBandExerciseListener() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [unRegisterBandExerciseListener]");
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

        // Called on a non-team disconnect and by stopExerciseFromBand. Registering again requires
        // setRegisterBandExerciseListener, which also resets the pause state.
        bandClient.getExerciseMode().unRegisterBandExerciseListener();
    }

    /**
     * Receives exercise events started and stopped on the band. Only the five-argument real-time
     * callback feeds data onward. The three-argument variant and exerciseInfo only log, and the
     * decibel and PPG callbacks are empty.
     */
    private final BandExerciseListener exerciseListener = new BandExerciseListener() {
        @Override
        public Object[] startExerciseFromBand() {
            // Answers a band-side start with a walking goal. Only the step goal comes from
            // preferences. Distance 10.0, time 60 and altitude 500 are fixed values passed as
            // given.
            ExerciseGoalItem exerciseGoalItem = new ExerciseGoalItem();
            exerciseGoalItem.setMode(ExerciseModeState.WALKING);
            exerciseGoalItem.setGoalStep(PreferencesUtil.getGoalStepCount(appContext));
            exerciseGoalItem.setGoalDistance(10.0F);
            exerciseGoalItem.setGoalTime(60);
            exerciseGoalItem.setGoalAltitude(500);

            return new Object[]{exerciseGoalItem};
        }

        @Override
        public void stopExerciseFromBand(ExerciseInfoItem exerciseInfoItem) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [stopExerciseFromBand]");
            DeLog.band(">>> [Response] >>> [stopExerciseFromBand exerciseInfoItem] = " + exerciseInfoItem.toString());
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

            // Set exercise end time.
            PreferencesUtil.setExerciseEndTime(appContext, System.currentTimeMillis());

            // Tells the GPS service the exercise stopped before the history sync starts, so the
            // sync sees the stopped play type.
            SHPApplication.getInstance().getGpsInfoService().onExercisePauseOrStop("play_type_stop");

            // Pulls the exercise history, passing gpsInfoListener, and then unregisters this
            // listener. Another band session needs setRegisterBandExerciseListener again.
            requestExerciseSyncHistory(true, gpsInfoListener);
            setUnRegisterBandExerciseListener();
        }

        @Override
        public void exerciseInfo(ExerciseInfoItem exerciseInfoItem) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [exerciseInfo]");
            DeLog.band(">>> [Response] >>> [exerciseInfo exerciseInfoItem] = " + exerciseInfoItem.toString());
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        }

        // This three-argument variant only logs. Calories reach the app through the five-argument
        // variant below.
        @Override
        public void exerciseRealTimeInfo(int step, int hrm, int altitude) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡDWB-100ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [exerciseRealTimeInfo]");
            DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo step] = " + step);
            DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo hrm] = " + hrm);
            DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo altitude] = " + altitude);
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

        }

        // Decibel and PPG exercise callbacks are accepted and ignored.
        @Override
        public void exerciseDBInfo(int db, int maxDB, int minDB) {

        }

        @Override
        public void exercisePPGInfo(int bioData) {

        }

        // Keeps a running total of calories gained while paused in baseCalory, and reports calorie
        // - baseCalory. For example, with last=100 and paused, a reading of 105 adds 5, and after
        // resume a reading of 110 reports 105. The pause flag is updated only after the
        // accounting, so the first reading after a state change uses the previous flag.
        @Override
        public void exerciseRealTimeInfo(int time, int step, int hrm, int altitude, int calorie) {

            // Calories counted while paused are accumulated so they can be subtracted.
            if(lastExerciseValue != calorie){

                // Only the increase since the last reading is added, and only while paused. A
                // repeated reading changes nothing because the outer check skips equal values.
                if(exercisePaused){
                    baseCalory += (calorie - lastExerciseValue);
                }

                // Updated for every changed reading, paused or not. The next delta then starts
                // from the most recent value.
                lastExerciseValue = calorie;
            }

            // The team socket gets the band's raw calorie total, without the pause subtraction
            // applied for the GPS listener.
            if(teamShp){
                SocketManager.getSocketManager().sendData("data", hrm, calorie);
            }

            // Without a GPS service, readings still update the pause accounting and team socket
            // but reach no listener.
            if(SHPApplication.getInstance().getGpsInfoService() != null){
                // Only "play_type_start" forwards data, and it clears the pause flag.
                // "play_type_pause" sets it. Any other play type leaves the flag unchanged.
                if("play_type_start".equals(SHPApplication.getInstance().getGpsInfoService().getPlayType())){

                    exercisePaused = false;
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡDWB-200ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    DeLog.band("<<< [Request] <<< [exerciseRealTimeInfo]");
                    DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo time] = " + time);
                    DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo step] = " + step);
                    DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo hrm] = " + hrm);
                    DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo altitude] = " + altitude);
                    DeLog.band(">>> [Response] >>> [exerciseRealTimeInfo calories] = " + (calorie - baseCalory));
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                    // Heart rate is sent as a map with HRM and the phone's current time in
                    // milliseconds. Calories are sent with the GPS service's total time.
                    if(gpsInfoListener != null){
                        Map<String, Object> data = new HashMap<>();
                        data.put("HRM", hrm);
                        data.put("DATE_MILLISEC", System.currentTimeMillis());
                        gpsInfoListener.getHrmData(data);
                        gpsInfoListener.getKcal(calorie - baseCalory, SHPApplication.getInstance().getGpsInfoService().getTotalTime());
                    }

                }else if("play_type_pause".equals(SHPApplication.getInstance().getGpsInfoService().getPlayType())){

                    // Readings while paused are not forwarded. Their calorie increase is added to
                    // baseCalory from the next changed reading on.
                    exercisePaused = true;
                }
            }
        }
    };

    /**
     * Receives urban-mode data while connected. urbanInfo stores readings and raises the step-goal
     * notification, urbanSleepDB saves and uploads sleep, urbanBatteryInfo stores a percentage,
     * and the rest are empty.
     */
    private final BandUrbanListener urbanListener = new BandUrbanListener() {

        @Override
        public void urbanInfo(UrbanInfoItem urbanInfoItem) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [urbanInfo]");
            DeLog.band(">>> [Response] >>> [urbanInfo Time] = " + CommonUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            DeLog.band(">>> [Response] >>> [urbanInfo Step] = " + urbanInfoItem.getStep());
            DeLog.band(">>> [Response] >>> [urbanInfo Calories] = " + urbanInfoItem.getCalories());
            DeLog.band(">>> [Response] >>> [urbanInfo Distance] = " + urbanInfoItem.getDistance());
            DeLog.band(">>> [Response] >>> [urbanInfo Stress] = " + urbanInfoItem.getStress());
            DeLog.band(">>> [Response] >>> [urbanInfo Hrm] = " + urbanInfoItem.getHrm());
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

            // getStep is used as the day's total: it is stored as the step value and compared with
            // the goal directly.
            int totalStep = urbanInfoItem.getStep();

            float distance = urbanInfoItem.getDistance();
            int hrm = urbanInfoItem.getHrm();
            int calorie = urbanInfoItem.getCalories();
            int stress = urbanInfoItem.getStress();

            // One raw row per reading, dated today and stamped with the phone's time, marked "U"
            // and "f". Values the band does not supply here are stored as 0.
            BandRawDataModel bandRawDataModel = new BandRawDataModel(CommonUtil.getTodayDate(), System.currentTimeMillis(),
                    0, totalStep, distance, calorie, hrm, stress, 0.0F, 0, 0,
                    "U", "f");

            SHPApplication.getInstance().getDB().getBand().setRawData(bandRawDataModel);

            // The step listener receives the same total that was just stored.
            if(stepCountListener != null){
                stepCountListener.bandStepData(totalStep);
            }

            // The goal notification is raised at most once while the GoalNotiCalled preference
            // stays true. Each reading re-checks it until then.
            if(!PreferencesUtil.getGoalNotiCalled(appContext)){

                if(totalStep >= PreferencesUtil.getGoalStepCount(appContext)){

                    // The flag is set only when push is enabled. With push disabled, every reading
                    // at or above the goal repeats this check without notifying.
                    if(PreferencesUtil.getGoalStepNotiPush(appContext)){

                        PreferencesUtil.setGoalNotiCalled(appContext, true);

                        // Tapping the notification opens IntroActivity in a fresh task, with
                        // commonNotiKey set to true.
                        Intent intent1 = new Intent(appContext, IntroActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("commonNotiKey", true);

                        CommonUtil.showNotification(appContext, 103,
                                appContext.getString(R.string.push_goal_step_15_scale_user),
                                appContext.getString(R.string.push_goal_step_15_scale_title), intent1);
                    }
                }
            }
        }

        // PPG readings pushed in urban mode are ignored. Stored heart-rate history comes from
        // getUrbanPPGInfoSync instead.
        @Override
        public void urbanPPGInfo(int hrm, int time) {
        }

        // Saves the band's sleep record locally with send status "f", then uploads it as a
        // one-element SleepMultiSaveModel and updates today's send status from the response
        // callbacks.
        @Override
        public void urbanSleepDB(SleepItem sleepInfo) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [urbanSleepDB]");
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync CurrentSleepTime] = " + CommonUtil.format(sleepInfo.getCurrentSleepTime(), "yyyyMMddHHmmss"));
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync StartSleepTime] = " + CommonUtil.format(sleepInfo.getStartSleepTime(), "yyyyMMddHHmmss"));
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync EndSleepTime] = " + CommonUtil.format(sleepInfo.getEndSleepTime(), "yyyyMMddHHmmss"));
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalDeep] = " + sleepInfo.getTotalDeep());
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalLight] = " + sleepInfo.getTotalLight());
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

            // The row is keyed by today's date on the phone, not by the sleep start or end times.
            SHPApplication.getInstance().getDB().getBand().setSleepData(CommonUtil.getTodayDate(), System.currentTimeMillis(),
                    0L, sleepInfo.getStartSleepTime(), sleepInfo.getEndSleepTime(), sleepInfo.getCurrentSleepTime(),
                    sleepInfo.getSleepHour(), sleepInfo.getTotalTime(), sleepInfo.getTotalDeep(), sleepInfo.getTotalLight(),
                    sleepInfo.getHourDeep(), sleepInfo.getHourLight(), "f");

            // Start and end are sent as yyyyMMddHHmmss strings, while the current sleep time is
            // passed unformatted.
            SleepSaveModel sleepSaveModel = new SleepSaveModel(sleepInfo.getCurrentSleepTime(),
                    CommonUtil.format(sleepInfo.getStartSleepTime(), "yyyyMMddHHmmss"),
                    CommonUtil.format(sleepInfo.getEndSleepTime(), "yyyyMMddHHmmss"), sleepInfo.getTotalDeep(), sleepInfo.getTotalLight());

            List<SleepSaveModel> sleeps = new ArrayList<>();
            sleeps.add(sleepSaveModel);

            final SleepMultiSaveModel sleepRequest = new SleepMultiSaveModel(sleeps);

            requestManager.sendRequest(appContext, sleepRequest, new IHTTPListener() {
                @Override
                public void onSuccess(Object resultTo, boolean isSuccess) {

                    // When the first response reports success, the same request is sent a second
                    // time and the status update waits for that reply. Otherwise the status is
                    // updated at once.
                    if(isSuccess){

                        requestManager.sendRequest(appContext, sleepRequest, new IHTTPListener() {
                            @Override
                            public void onSuccess(Object resultTo, boolean isSuccess) {
                                SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                            }
                        });
                    }else {
                        SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                    }
                }
            });

        }

        // Converts the band's battery level into a percentage stored in preferences.
        @Override
        public void urbanBatteryInfo(int level) {

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [urbanBatteryInfo]");
            DeLog.band(">>> [Response] >>> [urbanBatteryInfo level] = " + level);
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

            int value;
            // Levels 10 and up are capped at 100, and lower levels are multiplied by 10, so 7
            // becomes 70 and 12 becomes 100.
            if(level >= 10){
                value = 100;
            }else {
                value = level * 10;
            }

            PreferencesUtil.setBandBatteryInfo(appContext, value);
        }

        @Override
        public void urbanConditionInfo(ConditionInfoItem conditionInfo) {

        }

        @Override
        public void urbanPedoInfo(UrbanInfoItem urbanInfoItem) {

        }
    };

    /**
     * Replaces any earlier listener. Passing null stops real-time forwarding.
     */
    public void setGpsInfoListener(IGpsInfoListener gpsInfoListener){
        this.gpsInfoListener = gpsInfoListener;
    }

    /**
     * Sends the given profile to the band. Nothing is sent, and no callback runs, when there is no
     * client or it is not connected. The result code is only logged.
     */
    public void setUserProfileChanged(UserProfile userProfile) {

        if(bandClient != null){
            if(bandClient.isBandConnected()){

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setUserProfileChanged]");

                bandClient.getBandSettings().setUserProfileChanged(userProfile, new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setUserProfileChanged result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Forwards the firmware bytes and the caller's listener unchanged. If there is no client or it
     * is not connected, the listener is never called.
     */
    public void setBandFirmwareUpdate(byte[] updateCode, OnCompleteListener onCompleteListener) {

        if(bandClient != null){
            if(bandClient.isBandConnected()){

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setBandFirmwareUpdate] = " + Arrays.toString(updateCode));

                bandClient.getBandSettings().setBandFirmwareUpdate(updateCode, onCompleteListener);
            }

        }
    }

    /**
     * Renames the band without checking the connection. The stored name changes only when the band
     * answers 0, and in every answered case the step listener gets the name now in effect.
     */
    public void setBandNameChange(final String name) {

        if(bandClient != null){

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            DeLog.band("<<< [Request] <<< [setBandNameChange] = " + name);

            // Placeholder array. The getBytes result replaces it, so the band receives the UTF-8
            // bytes, whose count can exceed name.length() for non-ASCII names.
            byte[] bname = new byte[name.length()];

            try {
                bname = name.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The name is captured as final so the callback can store it once the band accepts it.
            bandClient.getBandSettings().setBandNameChange(bname, new OnCompleteListener() {
                @Override
                public void onResult(int i, Object o) {

                    DeLog.band(">>> [Response] >>> [setBandNameChange result] = " + DeLog.bandResult(i));

                    // Starts from the stored name, so a rejected rename reports the old name to
                    // the listener.
                    String bandName = PreferencesUtil.getBandName(appContext);

                    if(i == 0){
                        bandName = name;
                        DeLog.band(">>> [Response] >>> [setBandNameChange bandName] = " + bandName);

                        PreferencesUtil.setBandName(appContext, bandName);
                    }

                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                    if(stepCountListener != null){
                        stepCountListener.updateBandName(bandName);
                    }
                }
            });
        }
    }

    /**
     * Packs title and text into one 80-byte KSC-5601 payload. The title takes at most 60 bytes and
     * the text at most 20 bytes, placed right after the title. If the encoding is unavailable, the
     * exception is printed and nothing is sent.
     */
    public void setSmsNotification(String title, String text) {

        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setSmsNotification] = " + title + " // " + text);

                try {

                    // Fixed 80-byte buffer. Bytes not written stay 0.
                    byte[] bSmsData = new byte[80];
                    int bandTitleLengthMax = 60;
                    int bandTextLengthMax = 20;

                    byte[] bsTitle = title.getBytes("KSC-5601");
                    byte[] bsText = text.getBytes("KSC-5601");

                    int bandTitleLength = bsTitle.length;
                    // Example: a 10-byte title and a 30-byte text give title bytes at 0 to 9, text
                    // bytes at 10 to 29 cut to 20, and zeros from 30 to 79.
                    if (bandTitleLength > 60) {
                        bandTitleLength = bandTitleLengthMax;
                    }

                    int bandTextLength = bsText.length;
                    if (bandTextLength > 20) {
                        bandTextLength = bandTextLengthMax;
                    }

                    System.arraycopy(bsTitle, 0, bSmsData, 0, bandTitleLength);
                    // The text starts at the title's actual length, not at offset 60, so a short
                    // title leaves the zero padding at the end.
                    System.arraycopy(bsText, 0, bSmsData, bandTitleLength, bandTextLength);

                    bandClient.getNotification().setSmsNotification(bSmsData, new OnCompleteListener() {
                        @Override
                        public void onResult(int i, Object o) {

                            DeLog.band(">>> [Response] >>> [setSmsNotification result] = " + DeLog.bandResult(i));
                            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs each meal alarm, then sends the whole list. Null or empty lists skip the logging but
     * are still passed to the SDK.
     */
    public void setAlarmEattingTime(ArrayList<AlarmItem> mealArray) {

        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                if(mealArray != null && !mealArray.isEmpty()){
                    for(AlarmItem alarmItem : mealArray){
                        DeLog.band("<<< [Request] <<< [setAlarmEattingTime]"
                                + alarmItem.getAlarmNum() + "/" + alarmItem.getAlarmTime() + "/" + alarmItem.getAlarmEnable()
                                + "/" + alarmItem.getMon() + "/" + alarmItem.getTue() + "/" + alarmItem.getWed()
                                + "/" + alarmItem.getThu() + "/" + alarmItem.getFri() + "/" + alarmItem.getSat()
                                + "/" + alarmItem.getSun());
                    }
                }

                // The result code is only logged, so callers do not learn whether the band
                // accepted the alarms.
                bandClient.getBandSettings().setAlarmEattingTime(mealArray, new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmEattingTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Same pattern as the meal alarms, sending the exercise alarm list.
     */
    public void setAlarmExerciseTime(ArrayList<AlarmItem> exerciseArray) {

        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                if(exerciseArray != null && !exerciseArray.isEmpty()){
                    for(AlarmItem item : exerciseArray){
                        DeLog.band("<<< [Request] <<< [setAlarmExerciseTime]"
                                + item.getAlarmNum() + "/" + item.getAlarmTime() + "/" + item.getAlarmEnable()
                                + "/" + item.getMon() + "/" + item.getTue() + "/" + item.getWed()
                                + "/" + item.getThu() + "/" + item.getFri() + "/" + item.getSat()
                                + "/" + item.getSun());
                    }
                }

                bandClient.getBandSettings().setAlarmExerciseTime(exerciseArray, new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmExerciseTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Same pattern as the meal alarms, sending the medicine alarm list.
     */
    public void setAlarmMedicineTime(ArrayList<AlarmItem> medicineArray) {

        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                if(medicineArray != null && !medicineArray.isEmpty()){
                    for(AlarmItem item : medicineArray){
                        DeLog.band("<<< [Request] <<< [setAlarmMedicineTime]"
                                + item.getAlarmNum() + "/" + item.getAlarmTime() + "/" + item.getAlarmEnable()
                                + "/" + item.getMon() + "/" + item.getTue() + "/" + item.getWed()
                                + "/" + item.getThu() + "/" + item.getFri() + "/" + item.getSat()
                                + "/" + item.getSun());
                    }
                }

                bandClient.getBandSettings().setAlarmMedicineTime(medicineArray, new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmMedicineTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * The flag is sent as 1 for on and 0 for off. The caller's listener is never called when there
     * is no client or it is not connected.
     */
    public void setAlarmDoNotDisturb(boolean doNotDisTurb, OnCompleteListener onCompleteListener) {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setAlarmDoNotDisturb] = " + doNotDisTurb);

                bandClient.getBandSettings().setAlarmDoNotDisturb(doNotDisTurb ? 1 : 0, onCompleteListener);

            }
        }
    }

    /**
     * Asks the band to show its meal alert now. The result is only logged.
     */
    public void setAlarmEatting() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setAlarmEatting]");

                bandClient.getNotification().setAlarmEatting(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmEatting result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Asks the band to show its exercise alert now. The result is only logged.
     */
    public void setAlarmExercise() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setAlarmExercise]");

                bandClient.getNotification().setAlarmExercise(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmExercise result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Asks the band to show its medicine alert now. The result is only logged.
     */
    public void setAlarmMedichine() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setAlarmMedichine]");

                bandClient.getNotification().setAlarmMedicine(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setAlarmMedichine result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Sends the band's init command while connected. The result code is only logged.
     */
    public void setBandInit() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setBandInit]");

                bandClient.getBandSettings().setBandInit(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setBandInit result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Sends the reset command and forwards the result to the caller after logging it. listener
     * must be non-null because it is called unconditionally. The reconnect after a reset is
     * handled by the DISCONNECTED branch via the reset-state preference.
     */
    public void setBandReset(final OnCompleteListener listener) {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setBandReset]");

                bandClient.getBandSettings().setBandReset(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setBandReset result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                        listener.onResult(i, o);
                    }
                });
            }
        }
    }

    /**
     * Writes the NFC number through the band settings. The caller's listener is called only if the
     * request was sent.
     */
    public void writeNFC(String nfcNumber, OnCompleteListener onCompleteListener) {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [writeNFCInfo] = " + nfcNumber);

                bandClient.getBandSettings().writeNFCInfo(nfcNumber, onCompleteListener);
            }
        }
    }

    /**
     * Pulls the step records the band buffered while offline and stores one "USS" row per record.
     * It then calls getUrbanModeInfo whatever the result code, so the chain continues even after a
     * failed sync.
     */
    public void getUrbanInfoSync(final boolean getMetsValue) {
        if (bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.logBand("<<< [Request] <<< [getUrbanInfoSync]");

                bandClient.getUrbanMode().getUrbanInfoSync(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.logBand(">>> [Response] >>> [getUrbanInfoSync result] = " + DeLog.bandResult(i));

                        if(i == 0){

                            // The SDK passes the list as an Object, so it is cast without a check.
                            // It is read only when the result code is 0.
                            List<UrbanInfoSyncItem> list = (List<UrbanInfoSyncItem>) o;

                            for (UrbanInfoSyncItem urbanInfoSyncItem : list) {

                                long presentTime = urbanInfoSyncItem.getPresentTimeMs();
                                // Each record's day is taken from its own timestamp, so buffered
                                // records from earlier days add to that day's stored count, not to
                                // today's.
                                int beforeStep = SHPApplication.getInstance().getDB().getBand().getBandSyncBeforeStepCount(CommonUtil.format(presentTime, "yyyyMMdd"));

                                int saveStep = urbanInfoSyncItem.getStep();
                                int saveCalories = urbanInfoSyncItem.getCalories();
                                float saveDis = urbanInfoSyncItem.getDistance();

                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                                DeLog.band(">>> [Response] >>> [beforeStep] = " + beforeStep);
                                DeLog.band(">>> [Response] >>> [urbanInfoSyncItem step] = " + saveStep);
                                DeLog.band(">>> [Response] >>> [urbanInfoSyncItem Calories] = " + saveCalories);
                                DeLog.band(">>> [Response] >>> [urbanInfoSyncItem distance] = " + saveDis);
                                DeLog.band(">>> [Response] >>> [urbanInfoSyncItem presentTimeMs] = " + CommonUtil.format(presentTime, "yyyyMMddHHmmss"));
                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                                // The stored step is the day's earlier count plus this record, so
                                // 3000 before and 250 synced give 3250. Distance and calories are
                                // stored as received.
                                BandRawDataModel bandRawDataModel = new BandRawDataModel(CommonUtil.format(Long.valueOf(presentTime), "yyyyMMdd"), presentTime,
                                        0, beforeStep + saveStep, saveDis, saveCalories, 0, 0, 0.0F, 0, 0,
                                        "USS", "f");

                                SHPApplication.getInstance().getDB().getBand().setRawData(bandRawDataModel);
                            }
                        }

                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                        getUrbanModeInfo(getMetsValue);
                    }
                });
            }
        }
    }

    /**
     * Pulls buffered heart-rate samples and stores each one as a "UPS" row dated by its own
     * timestamp. It then runs getUrbanInfoSync, making the order PPG sync, then urban sync, then
     * getUrbanModeInfo. When not connected, none of the chain runs.
     */
    public void getUrbanPPGInfoSync(final boolean withUrbanInfo) {
        if (bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.logBand("<<< [Request] <<< [getUrbanPPGInfoSync]");

                bandClient.getUrbanMode().getUrbanPPGInfoSync(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.logBand(">>> [Response] >>> [urbanPPGInfoSyncItem result] = " + DeLog.bandResult(i));

                        if(i == 0){

                            List<UrbanPPGInfoSyncItem> ppgList = (List<UrbanPPGInfoSyncItem>) o;
                            // The list is cast unchecked as in getUrbanInfoSync and iterated only
                            // on result code 0.
                            for(UrbanPPGInfoSyncItem ppgItem : ppgList){

                                int hrm = ppgItem.getHrm();

                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                                DeLog.band(">>> [Response] >>> [urbanPPGInfoSyncItem hrm] = " + hrm);
                                DeLog.band(">>> [Response] >>> [urbanPPGInfoSyncItem presentTimeMs] = " + CommonUtil.format(ppgItem.getPresentTimeMs(), "yyyyMMddHHmmss"));
                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                                String today = CommonUtil.format(ppgItem.getPresentTimeMs(), "yyyyMMdd");
                                // Only heart rate and time are filled in. Steps, distance and
                                // calories are stored as 0, so these rows do not change step
                                // totals.
                                BandRawDataModel bandRawDataModel = new BandRawDataModel(today, ppgItem.getPresentTimeMs(),
                                        0, 0, 0.0F, 0, hrm, 0, 0.0F, 0, 0,
                                        "UPS", "f");

                                SHPApplication.getInstance().getDB().getBand().setRawData(bandRawDataModel);
                            }
                        }

                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                        // Runs even when this sync failed, passing the flag through to
                        // getUrbanModeInfo.
                        getUrbanInfoSync(withUrbanInfo);
                    }
                });
            }
        }
    }

    /**
     * Band 2 Alarm settings.
     */
    public void getAlarmSetting(){
        // Resends the meal, medicine and exercise alarms stored by their managers, with the
        // arguments 3, 5 and 3 as given. It is called on every connect.
        MealAlarmManager.getInstance().syncAlarmsToBand(3);
        MedicineAlarmManager.getInstance().syncAlarmsToBand(5);
        ExerciseAlarmManager.getInstance().syncAlarmsToBand(3);
    }

    /**
     * 슬리브 모드 시작/종료 시간 설정
     */
    public void requestSetSleepTimeSetting(){

        // Both times are stored in milliseconds and converted to minutes by the setters below.
        // Each setter checks the connection on its own.
        long startSleepTime = PreferencesUtil.getSleepModeStartTime(appContext);
        long endSleepTime = PreferencesUtil.getSleepModeEndTime(appContext);

        setSleepStartTime(startSleepTime);
        setSleepEndTime(endSleepTime);
    }

    /**
     * 슬리브 모드 시작 시간 설정
     */
    public void setSleepStartTime(final long time) {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                // Splits the millisecond value into hours and leftover minutes. For example,
                // 84600000 gives 23 and 30, which are sent as 23*60+30 = 1410.
                int hour = (int) (time / (1000 * 60 * 60));
                int min = (int) ((time % (1000 * 60 * 60 )) / (1000 * 60));

                DeLog.band("<<< [Request] <<< [setSleepStartTime] = " + hour + ":" + min);

                // The band receives whole minutes, and leftover seconds are dropped.
                bandClient.getBandSettings().setSleepStartTime((hour * 60) + (min), new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setSleepStartTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            }
        }
    }

    /**
     * 슬리브 모드 종료 시간 설정
     */
    public void setSleepEndTime(final long time) {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                // Same conversion as the start time, so 27000000 ms gives 7 and 30, sent as 450.
                int hour = (int) (time / (1000 * 60 * 60));
                int min = (int) ((time % (1000 * 60 * 60 )) / (1000 * 60));

                DeLog.band("<<< [Request] <<< [setSleepEndTime] = " + hour + ":" + min);

                bandClient.getBandSettings().setSleepEndTime((hour * 60) + (min), new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setSleepEndTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            }
        }
    }

    /**
     * 밴드 락스크린으로 진입하는 시간 설정
     * @param lockerTime 밴드 락스크린 진입 시간
     */
    public void setEnterTime(final int lockerTime) {
        // Sends the lock-screen entry time unchanged, as read from preferences on connect.
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setEnterTime]");

                bandClient.getBandSettings().setEnterTime(lockerTime, new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setEnterTime result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Enables call notification on the band. The result is only logged.
     */
    public void setCallNotification() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setCallNotification]");

                bandClient.getNotification().setCallNotification(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setCallNotification result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Enables SMS notification on the band. This is separate from setSmsNotification, which sends
     * message content.
     */
    public void setSMSNotification() {
        if(bandClient != null) {
            if (bandClient.isBandConnected()) {

                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                DeLog.band("<<< [Request] <<< [setSMSNotification]");

                bandClient.getNotification().setSMSNotification(new OnCompleteListener() {
                    @Override
                    public void onResult(int i, Object o) {

                        DeLog.band(">>> [Response] >>> [setSMSNotification result] = " + DeLog.bandResult(i));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Exposes the client created by findStrongestDevice for callers that need SDK calls not
     * wrapped here.
     */
    @Override
    public PWB_Client getClient(){
        return bandClient;
    }

    /**
     * 밴드의 표시 방향 설정
     *
     * @param displayDirection 밴드의 표시 방향
     */
    public void setDisplayOrientation(int displayDirection,  OnCompleteListener onCompleteListener) {

        // Logs before checking the client. Unlike most methods here, the caller's listener always
        // gets a result: code 1 when there is no client or it is not connected, so
        // onCompleteListener must be non-null.
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [setDisplayOrientation]");

        if(bandClient != null){
            if(bandClient.isBandConnected()){
                bandClient.getBandSettings().setBandDisplayOrientation(displayDirection, onCompleteListener);
            }else {
                onCompleteListener.onResult(1, null);
            }
        }else {
            onCompleteListener.onResult(1, null);
        }
    }

    /**
     * Do Not Disturb 알람 설정: On
     */
    public void setDoNotDisturbAlarmSettingOn(){

        // Logs before checking the connection, then sends the request only if the client exists
        // and is connected. The result is only logged.
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [setDoNotDisturbAlarmSettingOn]");

        if(bandClient != null){
            if(bandClient.isBandConnected()){
                bandClient.getBandSettings().setDoNotDisturbAlarmSettingOn(new OnCompleteListener() {
                    @Override
                    public void onResult(int resultCode, Object o) {

                        DeLog.band(">>> [Response] >>> [setDoNotDisturbAlarmSettingOn result] = " + DeLog.bandResult(resultCode));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * Do Not Disturb 알람 설정: Off
     */
    public void setDoNotDisturbAlarmSettingOff(){

        // Mirror of the On request, with the same logging order and connection check.
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
        DeLog.band("<<< [Request] <<< [setDoNotDisturbAlarmSettingOff]");

        if(bandClient != null){
            if(bandClient.isBandConnected()){
                bandClient.getBandSettings().setDoNotDisturbAlarmSettingOff(new OnCompleteListener() {
                    @Override
                    public void onResult(int resultCode, Object o) {

                        DeLog.band(">>> [Response] >>> [setDoNotDisturbAlarmSettingOff result] = " + DeLog.bandResult(resultCode));
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    }
                });
            }
        }
    }

    /**
     * The new value takes effect on the next disconnect and on the next real-time exercise
     * reading. Nothing is sent to the band here.
     */
    public void setTeamSHP(boolean enabled){
        this.teamShp = enabled;
        DeLog.d(getClass().getSimpleName(), "setTeamSHP ==> " + enabled);
    }
}
