/*
 * Runs a foreground service that turns the phone's cumulative step-counter sensor into daily step
 * totals, keeps the band connection alive and uploads daily data after the date changes. onCreate
 * registers SMS/MMS receivers, picks a band manager from the stored band version, prepares Wi-Fi
 * and CPU wake locks, registers the sensor, posts the foreground notification and starts a
 * two-minute timer. Sensor events pass through onSensorChanged into onStepCountChanged, which
 * keeps the last raw counter, its day and its time in preferences and adds only the difference to
 * the database total. The timer task handles the day change, upload, old-data cleanup and band
 * reconnect. bandListener is read by the timer and onDestroy and can be replaced later by
 * setStepCountListener.
 */
package care.shp.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.receiver.MMSReceiver;
import care.shp.background.receiver.SHPBroadcastReceiver;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IBaseBandListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IStepCountListener;
import care.shp.model.data.BandRawDataModel;
import care.shp.model.server.DailySaveModel;
import care.shp.server.RequestManager;
import care.shp.services.auth.activity.IntroActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service for monitoring step count Sensor
 */
public class StepCounterService extends Service implements SensorEventListener {

    private final String TAG = this.getClass().getSimpleName();
    private Context context;

    private final BroadcastReceiver smsReceiver = new SHPBroadcastReceiver();        //SMS broadcast receiver
    private final BroadcastReceiver mmsReceiver = new MMSReceiver();        //MMS broadcast receiver
    private boolean isReceiverRegistered;         //broadcastReceiver 등록여부 flag

    private SensorManager sensorManager;        // Used to register the step count sensor
    private IStepCountListener stepCountListener;
    /**
     * Created once by startTimer and set back to null by stopTimer. A null timer is what allows
     * startTimer to build a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    private RequestManager requestManager;

    private final IBinder binder = new LocalBinder();
    private BandOneManager bandOneManager;
    private BandTwoManager bandTwoManager;
    /**
     * Holds either bandOneManager or bandTwoManager. It is chosen in onCreate from the stored
     * version and switched again by setStepCountListener.
     */
    private IBaseBandListener bandListener;

    private WifiManager wifiManager;
    /**
     * Made reference counted in onCreate. acquireWakeLock only acquires it when it is not held, so
     * the count stays at one and a single release frees it.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    //Service 객체와 (화면단 Activity 사이에서)
    public class LocalBinder extends Binder {
        public StepCounterService getService() {
            return StepCounterService.this;
        }

    }

    //StepCounterService 최초 생성시 호출
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The flag prevents registering the same receivers twice. onDestroy unregisters them and
        // clears it.
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("care.shp.settings.action.NOTI_CANCEL_ACTION");
            registerReceiver(smsReceiver, intentFilter);

            IntentFilter filter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
            try {
                filter.addDataType("application/vnd.wap.mms-message");
            } catch (IntentFilter.MalformedMimeTypeException e1) {
                e1.printStackTrace();
            }
            registerReceiver(mmsReceiver, filter);
            isReceiverRegistered = true;
        }

        bandOneManager = SHPApplication.getInstance().getBandOneManager();
        bandTwoManager = SHPApplication.getInstance().getBandTwoManager();

        // "C03101" selects the first band manager. Every other value, including null, selects the
        // second.
        String version = PreferencesUtil.getBandVersion(context);
        if ("C03101".equals(version)) {
            bandListener = bandOneManager;
        } else {
            bandListener = bandTwoManager;
        }
        // The application context is used for WIFI_SERVICE. wifiLock exists only when the manager
        // was obtained, which the lock helpers rely on through their wifiManager null checks.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock("SHPCommonUtilWifi");
            wifiLock.setReferenceCounted(true);
        }

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SHPCommonUtil");
        }

        //Bind the step count sensor
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        requestManager = SHPApplication.getInstance().getRequestManager();

        // These run last because they need sensorManager, context and requestManager assigned
        // above.
        registerSensor();
        setNotificationEnabled();
        startTimer();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a step-counter sensor, the system is asked not to recreate the service after
        // killing it. Otherwise the service registers itself with the application and asks to be
        // restarted.
        if (!CommonUtil.isSensorSupported(this)) {
            return START_NOT_STICKY;
        } else {
            SHPApplication.getInstance().setStepCounterService(this);
            return START_STICKY;
        }
    }

    // The channel that both of setNotificationEnabled's notifications name from Android O on.
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel id is the string "472", the same number used as the foreground
            // notification id below.
            NotificationChannel channel = new NotificationChannel(String.valueOf(472), "CHANNEL_NOTIFICATION_ID", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //상단 상태바 노티 생성 조건 & 구성
    public void setNotificationEnabled() {

        boolean isStatusNoti = PreferencesUtil.getStatusBarNoti(context);
        // A non-empty stored access token counts as logged in. An empty or missing token selects
        // the bare notification branch.
        boolean isEnabledLogin = !TextUtils.isEmpty(PreferencesUtil.getAccessToken(context));


        if (isStatusNoti && isEnabledLogin) {
            // Visible status bar notification when enabled in settings and logged in.
            Intent intent = new Intent(context, IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("commonNotiKey", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(StepCounterService.this, 0, intent, 0);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();

                builder = new Notification.Builder(this, String.valueOf(472));
                builder.setChannelId(String.valueOf(472));
            } else {
                builder = new Notification.Builder(this);
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            builder.setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(getString(R.string.SHP))
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setShowWhen(false)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setContentText(getText(R.string.status_bar_noti))
                    .setContentIntent(pendingIntent);

            // Using the same id 472 in both branches means a later call replaces the notification
            // already shown. This lets the method be called again after the setting or login state
            // changes.
            startForeground(472, builder.build());
        } else {
            // Empty foreground notification.
            stopForeground(true);
            // The service stays in the foreground here too, just with a notification that has no
            // title, text or icon set. From Android O on it is tied to channel 472.
            Notification notification = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                notification = new Notification.Builder(this, String.valueOf(472)).build();
            }
            startForeground(472, notification);
        }
    }

    // Callback - 서비스가 종료될 때 실행
    @Override
    public void onDestroy() {
        // The sensor (which also drops foreground state) and the timer are stopped before the band
        // is asked to disconnect. The receivers are then unregistered only if the flag shows they
        // were registered.
        unregisterSensor();
        stopTimer();
        if (bandListener != null) {
            bandListener.requestDisConnectCallBack();
        }

        if (isReceiverRegistered) {
            unregisterReceiver(smsReceiver);            // unregistered sms receiver
            unregisterReceiver(mmsReceiver);            // unregistered mms receiver
            isReceiverRegistered = false;
        }
        super.onDestroy();

    }

    //Service binder getter
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    //step count sensor unregister
    private void unregisterSensor() {
        sensorManager.unregisterListener(this);
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    // *  Count step -기기 내부의 걸음 수 들어 온 것
    public void onStepCountChanged(int intValue, long milliSecond) {

        String tmpSaveDate = PreferencesUtil.getStepSaveDate(context);        //step count 기준일
        String curDate = CommonUtil.format(milliSecond, "yyyyMMdd");        //현재일자

        // Both values are re-parsed from yyyyMMdd, so the comparison is by calendar day rather
        // than by time of day.
        long saveDateTime = CommonUtil.parse(tmpSaveDate, "yyyyMMdd").getTime();
        long curDateTime = CommonUtil.parse(curDate, "yyyyMMdd").getTime();
        int counter = PreferencesUtil.getStepCounter(context);

        // On a new day nothing is added to the total. The current raw counter, the day and the
        // time are just stored as the new reference.
        if (saveDateTime < curDateTime) {            //기준일자가 다른경우에 대한 처리

            PreferencesUtil.setStepSaveDate(StepCounterService.this, curDate);
            PreferencesUtil.setStepCounter(StepCounterService.this, intValue);
            PreferencesUtil.setStepSaveMillisecond(StepCounterService.this, milliSecond);

        } else {                // 기기 detecter step count

            // A counter of 0 means no reference is stored yet. A raw value not above the reference
            // (no new steps, or the sensor restarting from zero after a reboot) goes to the else
            // branch, which only re-bases.
            if (counter != 0 && intValue > counter) {

                // Whole seconds since the last stored event, used as the time allowance for the
                // rate check below.
                int saveMillSec = (int) ((milliSecond - PreferencesUtil.getStepSaveMillisecond(StepCounterService.this)) / 1000);
                int changeStep = intValue - counter;
                // Jumps faster than 8 steps per second are not added, only re-based. For example,
                // 30 s since the last event allows at most 240 steps, so a jump of 500 is dropped
                // while 200 is counted.
                if (changeStep > (saveMillSec * 8)) {
                    PreferencesUtil.setStepSaveDate(StepCounterService.this, curDate);
                    PreferencesUtil.setStepCounter(StepCounterService.this, intValue);
                    PreferencesUtil.setStepSaveMillisecond(StepCounterService.this, milliSecond);
                    return;
                }
                // The delta is added to today's stored mobile total. For example, a stored 1000
                // with the counter going from 5000 to 5120 saves 1120.
                int defaultStepValue = SHPApplication.getInstance().getDB().getBand().getMobileStepCount(curDate);
                defaultStepValue += changeStep;

                //SQLite step count data stored
                BandRawDataModel model = new BandRawDataModel(curDate, milliSecond, defaultStepValue, 0, 0f, 0, 0, 0, 0f, 0, 0, "S", "f");
                SHPApplication.getInstance().getDB().getBand().setStepCountData(model);

                PreferencesUtil.setStepCounter(StepCounterService.this, intValue);
                // The stored day is written back unchanged. Only the new-day and rate-check
                // branches write curDate.
                PreferencesUtil.setStepSaveDate(StepCounterService.this, tmpSaveDate);
                PreferencesUtil.setStepSaveMillisecond(StepCounterService.this, milliSecond);

                // The phone's own count raises the goal notification only when the band is not
                // flagged connected and no band firmware info is stored. The goal-called flag
                // limits it to one per day, and the timer clears that flag when the date changes.
                if (!PreferencesUtil.getBandConnected(context)) {

                    //band is disconnected
                    if (TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {

                        if (!PreferencesUtil.getGoalNotiCalled(context)) {

                            if (defaultStepValue >= PreferencesUtil.getGoalStepCount(context) && PreferencesUtil.getGoalStepNotiPush(context)) {

                                // Goal step notification, shown once per day
                                PreferencesUtil.setGoalNotiCalled(context, true);

                                Intent notiIntent = new Intent(context, IntroActivity.class);
                                notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                notiIntent.putExtra("commonNotiKey", true);

                                CommonUtil.showNotification(context, 103, getString(R.string.SHP), getString(R.string.noti_msg_goal), notiIntent);
                            }
                        }
                    }
                }
                if (stepCountListener != null) {
                    // The listener receives the day's running total, not the delta of this event.
                    stepCountListener.stepData(defaultStepValue);
                }

            } else {
                PreferencesUtil.setStepCounter(StepCounterService.this, intValue);
                PreferencesUtil.setStepSaveDate(StepCounterService.this, tmpSaveDate);
                PreferencesUtil.setStepSaveMillisecond(StepCounterService.this, milliSecond);

            }
        }

    }

    private void registerSensor() {
        if (CommonUtil.isSensorSupported(context)) {
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // Unregistering first avoids a duplicate registration when this runs again from
            // onTaskRemoved.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(StepCounterService.this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Registers the sensor again after the app's task is removed, so counting continues
        // without the UI.
        registerSensor();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {

            // timestamp is nanoseconds on the elapsed-realtime clock. Its offset from now is
            // converted to ms and applied to wall-clock time, so an event 2,000,000,000 ns old
            // gives currentTimeMillis() − 2000.
            long time = System.currentTimeMillis() + ((sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000L);
            // values[0] is the float count since the sensor was last reset, truncated to int.
            int resultSteps = (int) sensorEvent.values[0];
            onStepCountChanged(resultSteps, time);
        }
    }

    private void startTimer() {
        //timer & timer task definition

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    Looper.getMainLooper();
                    // Keeps the CPU and Wi-Fi awake while the screen is off for this run. The
                    // matching release is at the end of run.
                    acquireWakeLock();

                    String saveToday = PreferencesUtil.getSaveToday(context);
                    String todayDate = CommonUtil.getTodayDate();
                    long savedDayTime = CommonUtil.parse(saveToday, "yyyyMMdd").getTime();
                    long todayTime = CommonUtil.parse(todayDate, "yyyyMMdd").getTime();
                    // The stored upload day is older than today. The per-day notification flags
                    // and the event popup are reset, then today's water, heart and walk lists are
                    // sent.
                    if (savedDayTime < todayTime) {
                        DeLog.d(TAG, "하루 지남(날짜 변경)");
                        PreferencesUtil.setGoalNotiCalled(context, false);
                        PreferencesUtil.setGoalWaterNotiCalled(context, false);
                        PreferencesUtil.setEventPopUpAlarm(context, null);

                        List<DailySaveModel.RQ.WaterList> listWater = SHPApplication.getInstance().getDB().getWaterDrunkList(todayDate);
                        List<DailySaveModel.RQ.HeartList> listHeart = SHPApplication.getInstance().getDB().getBand().getUrbanHeartData(todayDate);
                        List<DailySaveModel.RQ.WalkList> listWalk = SHPApplication.getInstance().getDB().getBand().getWalkData(context, todayDate);
                        final DailySaveModel dailySave = new DailySaveModel(listWater, listHeart, listWalk);
                        requestManager.sendRequest(context, dailySave, new IHTTPListener() {
                            @Override
                            public void onSuccess(Object obj, boolean result) {
                                // When the first response reports true, the same model is sent
                                // again and the bookkeeping runs in that second callback. When it
                                // reports false, the bookkeeping runs at once.
                                if (result) {
                                    requestManager.sendRequest(context, dailySave, new IHTTPListener() {
                                        @Override
                                        public void onSuccess(Object obj, boolean result) {
                                            // Saving todayDate stops the following timer runs from
                                            // treating the day as changed. Until a callback runs,
                                            // each two-minute run repeats the upload.
                                            PreferencesUtil.setSaveToday(context, todayDate);
                                            SHPApplication.getInstance().getDB().getBand().updateBandRawDataSendStatus(todayDate);
                                            SHPApplication.getInstance().getDB().updateWaterDataSendStatus(todayDate);
                                            deleteOldData(savedDayTime);
                                        }
                                    });
                                } else {
                                    PreferencesUtil.setSaveToday(context, todayDate);
                                    SHPApplication.getInstance().getDB().getBand().updateBandRawDataSendStatus(todayDate);
                                    SHPApplication.getInstance().getDB().updateWaterDataSendStatus(todayDate);
                                    deleteOldData(savedDayTime);
                                }
                            }
                        });
                    } else {
                        PreferencesUtil.setSaveToday(context, saveToday);
                    }

                    Calendar calendar = Calendar.getInstance();
                    // Builds today's 00:00:00 and 00:03:00 in local time. The millisecond field is
                    // kept from getInstance, so both bounds carry the current millisecond part.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                            0, 0, 0);

                    long currentTime = System.currentTimeMillis();
                    long backupTime = calendar.getTimeInMillis();

                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                            0, 3, 0);
                    long limitTime = calendar.getTimeInMillis();

                    // Skip the band work between 00:00 and 00:03
                    if (backupTime <= currentTime && currentTime <= limitTime) {
                        return;
                    }

                    // Both the live band state and the stored flag must report connected.
                    // Otherwise checkBandAndReconnect clears the stored flag and may retry.
                    if (bandListener.isBandConnected() && PreferencesUtil.getBandConnected(context)) {
                        if (!PreferencesUtil.isExerciseModeView(context)) {
                            String version = PreferencesUtil.getBandVersion(context);
                            // The sleep sync request is made only for the "C03101" band, and only
                            // outside the exercise-mode view.
                            if ("C03101".equals(version)) {
                                bandListener.requestGetUrbanSleepSync(false);
                            }
                        }
                    } else {
                        checkBandAndReconnect();
                    }
                    releaseWakeLock();
                }

                private void checkBandAndReconnect() {
                    PreferencesUtil.setBandConnected(context, false);
                    // A reconnect is attempted only when band firmware info is stored and
                    // checkBluetooth passes. It uses the stored version, MAC address and name.
                    if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                        if (bandListener != null && bandListener.checkBluetooth()) {
                            bandListener.requestConnect(PreferencesUtil.getBandVersion(context),
                                    PreferencesUtil.getBandMacAddress(context),
                                    PreferencesUtil.getBandName(context));
                        }
                    }
                }

                private void deleteOldData(long baseTime) {
                    // The cutoff is 30 days before the previously saved day, formatted as
                    // yyyyMMdd. That string is passed to the band raw data, sleep, water and GPS
                    // delete calls.
                    baseTime = baseTime - (DateUtils.DAY_IN_MILLIS * 30);
                    String deleteDate = CommonUtil.format(baseTime, "yyyyMMdd");
                    SHPApplication.getInstance().getDB().getBand().deleteBandRawData(deleteDate);
                    SHPApplication.getInstance().getDB().getBand().deleteSleepData(deleteDate);
                    SHPApplication.getInstance().getDB().deleteWater(deleteDate);
                    SHPApplication.getInstance().getDB().deleteGPSInfo(deleteDate);
                }
            };
            // The first run starts immediately, then repeats every 120000 ms (two minutes) on the
            // Timer's own background thread.
            timer.schedule(timerTask, 0, 120000L);
        }
    }

    private void acquireWakeLock() {
        try {
            // Locks are taken only when the screen is not interactive. The CPU lock has a 600000
            // ms (ten-minute) timeout, so it ends even if no release follows.
            if (powerManager != null && !powerManager.isInteractive()) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(600000L);
                }
                if (wifiManager != null && !wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            }
        } catch (Exception | OutOfMemoryError e1) {
            e1.printStackTrace();
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        try {
            if (wifiManager != null && wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (powerManager != null && wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception | OutOfMemoryError e1) {
            e1.printStackTrace();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // Both the task and the timer are cancelled. Nulling the timer lets startTimer build a
            // new one.
            timerTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    // Registers the step count listener and selects the band
    public void setStepCountListener(String version, IStepCountListener stepCountListener) {
        // Also replaces bandListener, so the timer and onDestroy work with the band matching
        // version. The listener is given to that band manager and kept here for steps counted by
        // the phone.
        this.stepCountListener = stepCountListener;
        if ("C03101".equals(version)) {
            bandOneManager.setStepCountListener(stepCountListener);
            bandListener = bandOneManager;
        } else {
            bandTwoManager.setStepCountListener(stepCountListener);
            bandListener = bandTwoManager;
        }
    }

    public IBaseBandListener getBand() {
        // Before any setStepCountListener call, this is the manager chosen in onCreate from the
        // stored version.
        return bandListener;
    }
}
