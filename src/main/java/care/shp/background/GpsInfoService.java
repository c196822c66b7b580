/*
 * Runs a timed exercise session as a foreground service, tracking elapsed time, optional
 * location-based distance and speed, and calories from band heart-rate data or from phone-only
 * time. A client binds and calls LocalBinder.getService with the exercise item and input type,
 * then drives the session through onExerciseStart and onExercisePauseOrStop. The one-second
 * TimeHandler, the location listener and the band callbacks all read and write the same fields:
 * playType, exerciseStartMillis, the counters, the totals and the lists. Results reach the
 * registered IGpsInfoListener and the ongoing notification, and are read back through the getters.
 * When a band ends the session and no listener is attached, the service posts the save model
 * itself and stops after a successful reply that needs no merge.
 */
package care.shp.background;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import care.shp.SHPApplication;
import care.shp.background.receiver.NotiControlReceiver;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IBandDataListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.server.RequestManager;
import care.shp.services.auth.activity.IntroActivity;
import care.shp.services.dashboard.activity.activity.ActivityExerciseInputDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GpsInfoService extends Service {
    private final String logTag = this.getClass().getSimpleName();
    private Context context;
    private IGpsInfoListener gpsInfoListener;
    private LocationManager locationManager;
    private ExerciseListItemModel exerciseItem;
    private RequestManager requestManager;
    /**
     * The location listener switches on this value, and onExercisePauseOrStop compares it; a value
     * other than init, pause or start makes location fixes do nothing.
     */
    private String playType = "play_type_init"; // 현재 Running 상태
    private String elapsedTimeText = String.format(CommonUtil.getLocale(), "%02d:%02d:%02d", 0, 0, 0); // 운동중 경과시간 (String)
    private int hrm; // 심박수
    private int totalTime; // 공통 경과시간
    private int bandElapsedSeconds; // 운동중 케어비트에서 경과된 시간 누적 (칼로리 산출 후 리셋)
    /**
     * Each timer tick increments exactly one of these two counters, chosen by the band-connected
     * preference at that moment; the calorie steps use the matching counter and then reset it.
     */
    private int phoneElapsedSeconds; // 운동중 케어비트없이 경과된 시간 (운동결과 산출용)
    private double kcal = 0.00; //칼로리
    private long animationTime = 0; // 애니메이션 시간
    private long pauseStartTime = 0; //정지시간
    /**
     * The timer computes totalTime as now minus this value, so each pause moves it forward. For
     * example, start at T, pause at T+100 s and resume at T+130 s: the value becomes T+30 s, so at
     * T+160 s totalTime is 130. Zero means the session has not started, and the timer tick then
     * returns early.
     */
    private long exerciseStartMillis = 0; //시작시간+(재시작시간-정지시간+..)
    private Location lastLocation; //최종 lcoation 값 저장을 위한
    /**
     * Wall-clock millis of the last accepted fix. Speed divides by this rather than by the fix's
     * own timestamp.
     */
    private long lastLocationTime;
    private double distanceSum = 0.00; //현재거리
    private double currentSpeed = 0.00; //현재속도
    private double avgSpeed; //속도평균
    private double minSpeed; //속도 최소
    private double maxSpeed; //속도 최대
    private boolean appForeground = true; // 앱 포그라운드 여부
    private boolean appTaskKilled = false; // Task 종료 여부
    private NotiControlReceiver notiControlReceiver = null;
    private final IBinder binder = new LocalBinder();
    /**
     * Each value holds a single entry: "P" for a pause or "R" for a resume, mapped to the same
     * time as its key. Insertion order keeps the events chronological. Two events in the same
     * millisecond share a key, so the later one replaces the earlier.
     */
    private final Map<Long, Map<String, Long>> pauseMapList = new LinkedHashMap<Long, Map<String, Long>>(); // Key : 현재시간, Value : (R:재시작, P:일시정지, 시간)
    private final Map<Long, Map<Boolean, Long>> bandStatusDurations = new LinkedHashMap<Long, Map<Boolean, Long>>(); // 운동중 시작/종료 시간 정보 리스트
    private final List<String> timeList = new ArrayList<String>(); // 그래프 라벨링용 시간정보 리스트 (분 단위)
    private final List<Double> speedList = new ArrayList<Double>(); // 운동결과 참조정보 List
    private final List<Double> distanceList = new ArrayList<Double>(); // 운동결과 참조정보 List
    private final List<Map<String, Object>> heartRateDataList = new ArrayList<Map<String, Object>>(); // 운동결과 참조정보 List (그래프출력용 데이터)
    private long moveSleepTime; // 수면 계산 관련
    private String inputType; // 입력방법
    private boolean sleepMode; //수면 모드
    private boolean noShowMapViewState; // 지도 보여주기 상태 관리
    private boolean metsMode = false; // Mets밴드착용 시 운동중 칼로리 산출 로직
    /**
     * Set on the first start and after every start-state fix. The next fix received while paused
     * is reported once as "play_type_start" and clears the flag, so the listener gets one closing
     * start point before the pause points.
     */
    private boolean startSent;
    // 운동결과 최종 지원정보 모음
    private ActivityExerciseSaveModel exerciseSaveModel;
    private boolean sendServer = false; // 서버 전송 실패 여부

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = GpsInfoService.this;
        requestManager = SHPApplication.getInstance().getRequestManager();
        // Puts the service in the foreground right away with a blank notification. Id 900 is
        // reused by every later startForeground call, which swaps in the receiver's notification.
        startForeground(900, new Notification());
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
        // Publishes this instance through the application singleton so other components can reach
        // it. START_STICKY asks the system to recreate the service if it is killed.
        SHPApplication.getInstance().setGpsInfoService(GpsInfoService.this);
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        /**
         * Stores the item and input type on every call, and requests location updates again each
         * time the type is "O". The receiver is created only once, so it keeps the exercise item
         * given on the first call.
         */
        public GpsInfoService getService(ExerciseListItemModel exerciseItem, String inputType) {
            GpsInfoService.this.exerciseItem = exerciseItem;
            GpsInfoService.this.inputType = inputType;
            if ("O".equals(GpsInfoService.this.inputType)) {
                startLocationUpdates();
            }
            if (notiControlReceiver == null) {
                IntentFilter iFilter = new IntentFilter("play_type_start");
                iFilter.addAction("play_type_pause");
                iFilter.addAction("play_type_stop");
                iFilter.addAction("background");
                notiControlReceiver = new NotiControlReceiver(context, GpsInfoService.this, GpsInfoService.this.exerciseItem);
                registerReceiver(notiControlReceiver, iFilter);
            }
            return GpsInfoService.this;
        }
    }

    /**
     * On API 23 and above, updates are requested only when both fine and coarse permission are
     * granted; otherwise nothing happens. The network provider is used only if the device lists
     * it, while GPS is always requested, with a 1 ms and 1 m threshold. Any exception, such as a
     * missing provider, is printed and swallowed.
     */
    private void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (locationManager != null) {
                        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1.0f, locationListener);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1.0f, locationListener);
                    }
                }
            } else {
                if (locationManager != null) {
                    if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1.0f, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1.0f, locationListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed service
     * reachable.
     */
    private static final class TimeHandler extends Handler {
        private final WeakReference<GpsInfoService> serviceRef;

        TimeHandler(GpsInfoService service) {
            serviceRef = new WeakReference<GpsInfoService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final GpsInfoService service = serviceRef.get();
            if (service != null) {
                // Reschedules before anything else, so the loop keeps ticking even while
                // exerciseStartMillis is zero. Only removeCallbacksAndMessages in pause, stop or
                // onDestroy ends it. totalTime comes from the wall clock, while the band and phone
                // counters count ticks.
                service.timeHandler.sendEmptyMessageDelayed(0, 1000);
                if (service.exerciseStartMillis == 0L) {
                    return;
                }
                service.totalTime = (int) ((System.currentTimeMillis() - service.exerciseStartMillis) / 1000);
                // For example, totalTime 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and
                // 125%60 = 5 seconds, which formats as "01:02:05".
                service.elapsedTimeText = String.format(CommonUtil.getLocale(), "%02d:%02d:%02d", service.totalTime / 3600, (service.totalTime % 3600) / 60, (service.totalTime % 3600) % 60);

                if (PreferencesUtil.getBandConnected(service.context)) {
                    service.bandElapsedSeconds++;
                } else {
                    service.phoneElapsedSeconds++;
                }
                // For this band version, graph labels and the calorie request happen at 30 s and
                // 60 s, and after that on each whole minute.
                if ("C03101".equals(PreferencesUtil.getBandVersion(service.context))) {
                    // 여기서 처리할 것은 시간관련 정보에 대해서만 처리할 것!!!
                    if ((service.totalTime > 0 && service.totalTime <= 60 && service.totalTime % 30 == 0) || (service.totalTime > 60 && service.totalTime % 60 == 0)) {
                        // Time List 정보 처리
                        if (service.totalTime / 60 >= 4) {
                            // From four minutes on, the list is rebuilt as four labels at the
                            // quarter points. For example, 600 s gives 150, 300, 450 and 600,
                            // shown as "02:30", "05:00", "07:30", "10:00". The hours form is used
                            // from 60 minutes. Before four minutes, one label is appended per
                            // trigger, giving "00:30", "01:00", "02:00", "03:00".
                            service.timeList.clear();
                            String timeText;
                            for (int i = 1; i < 5; i++) {
                                int tmpTime = service.totalTime / 4 * i;
                                if (service.totalTime / 60 >= 60) {
                                    timeText = String.format(CommonUtil.getLocale(), "%02d:%02d:%02d", tmpTime / 3600, (tmpTime % 3600) / 60, (tmpTime % 3600) % 60);
                                } else {
                                    timeText = String.format(CommonUtil.getLocale(), "%02d:%02d", (tmpTime % 3600) / 60, (tmpTime % 3600) % 60);
                                }
                                service.timeList.add(timeText);
                            }
                        } else {
                            String timeText = String.format(CommonUtil.getLocale(), "%02d:%02d", (service.totalTime % 3600) / 60, (service.totalTime % 3600) % 60);
                            service.timeList.add(timeText);
                        }
                        // Asks the band whether it is in exercise mode, and applyExerciseMode
                        // picks the calorie path from the answer. With no step counter service,
                        // this trigger updates no calories.
                        if (SHPApplication.getInstance().getStepCounterService() != null) {
                            SHPApplication.getInstance().getStepCounterService().getBand().requestExerciseStatus(new IBandDataListener() {
                                @Override
                                public void checkExerciseMode(boolean exerciseMode) {
                                    service.applyExerciseMode(exerciseMode);
                                }
                            });
                        }
                    }
                } else {
                    // The Mets path computes calories every 10 s over the whole totalTime and
                    // passes them straight to the listener. The kcal field is not updated here, so
                    // the notification and getmKcal keep the field's value.
                    if (service.metsMode) {
                        // 이 영역은 Mets 밴드일때 처리됨
                        if (service.totalTime > 0 && service.totalTime % 10 == 0) {
                            if (service.gpsInfoListener != null) {
                                // 현재 HRM 정보는 없으므로 넘겨 주지 않아야 함. 단, Kcal 정보는 넘겨 주어야 한다. (typeMET 이므로 false 로 구분 처리 함)
                                double kcalTemp = CommonUtil.getExercisingCalorie(service.context
                                        , service.exerciseItem, false, 0, service.totalTime / 60.0);
                                service.gpsInfoListener.getKcal(kcalTemp, service.totalTime);
                            }
                        }
                    } else {
                        // For other bands, bandListener is registered again with the band-two
                        // manager on every tick.
                        SHPApplication.getInstance().getBandTwoManager().setGpsInfoListener(service.bandListener);
                    }
                }
                if (service.gpsInfoListener != null) {
                    service.gpsInfoListener.getTime(service.elapsedTimeText);
                }
                // Uses the receiver created in getService, so the timer must only start after
                // binding. The kcal value is truncated to an int for display.
                service.notiControlReceiver.reNewNotiContent(service.context, service.totalTime, (int) service.kcal);
                service.startForeground(900, service.notiControlReceiver.getNoti());
            }
        }
    }

    private final TimeHandler timeHandler = new TimeHandler(this);

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Logs each fix's coordinates on arrival, before the state switch decides what to do
            // with it.
            DeLog.d(logTag, "onLocationChanged : " + location.getLatitude() + " / " + location.getLongitude());
            if (location == null) {
                return;
            }
            // Wall-clock time of arrival, used for speed and for the stored start points.
            final long now = System.currentTimeMillis();
            switch (playType) {
                // Before the session starts, each fix is passed on with zero distance and speed,
                // the flag true and the current time. Nothing is stored.
                case "play_type_init":
                    if (gpsInfoListener != null) {
                        gpsInfoListener.getLocation(location, "play_type_init", 0.00, 0.00, 0.00,true, now);
                    }
                    break;
                case "play_type_pause":
                    if (!playType.equals("play_type_init")) {
                        if (startSent) {
                            if (gpsInfoListener != null) {
                                gpsInfoListener.getLocation(location, "play_type_start", 0.00, 0.00, 0.00,false, 0);
                            }
                            startSent = false;
                        } else {
                            if (gpsInfoListener != null) {
                                gpsInfoListener.getLocation(location, "play_type_pause", 0.00, 0.00, 0.00,false, 0);
                            }
                        }
                    }
                    // Pause fixes are stored with the fix's own time, while start fixes use
                    // wall-clock time. lastLocation follows the user during the pause, so distance
                    // after resuming is measured from the last paused position.
                    SHPApplication.getInstance().getDB().setGPSInfo(location.getTime(), location.getLatitude(), location.getLongitude(), "play_type_pause");
                    lastLocation = location;
                    lastLocationTime = now;
                    break;
                case "play_type_start":
                    // Depends on lastLocation having been set by onExerciseStart or by a pause
                    // fix.
                    double distance = lastLocation.distanceTo(location);
                    boolean isSet = false;
                    // Only fixes with accuracy under 18 m count. A fix is accepted if it moved and
                    // either more than 15 s passed since the last accepted fix's timestamp, or it
                    // jumped between 10 m and 200 m. Rejected fixes leave lastLocation unchanged,
                    // so small moves add up until one of these limits is passed.
                    if (location.getAccuracy() < 18.00f) {
                        if (distance > 0 && ((location.getTime() - lastLocation.getTime()) * 0.001 > 15.00 || (distance > 10 && distance < 200))) {
                           // Converts metres to km and milliseconds to hours, giving km/h. For
                           // example, 50 m over 10,000 ms is 0.05 / (10/3600) = 18 km/h.
                           double currentSpeed = (distance * 0.001) / ((now - lastLocationTime) * 0.001 / 3600);
                            // An over-limit speed for this exercise id is replaced by the last
                            // recorded speed and distance; dividing by 0.001 turns the stored km
                            // back into metres. When both lists are empty, both values become
                            // zero.
                            if (CommonUtil.isOverMaxSpeed(exerciseItem.exrcsId, currentSpeed)) {
                                if (speedList.isEmpty() && distanceList.isEmpty()) {
                                    currentSpeed = 0;
                                    distance = 0;
                                } else {
                                    currentSpeed = speedList.get(speedList.size() - 1);
                                    distance = distanceList.get(distanceList.size() - 1) / 0.001;
                                }
                            }
                            // A NaN or infinite speed, for example when now equals
                            // lastLocationTime, is not recorded and the field keeps its old value.
                            // The distance is still added.
                            if (!Double.isNaN(currentSpeed) && !Double.isInfinite(currentSpeed)) {
                                GpsInfoService.this.currentSpeed = currentSpeed;
                                speedList.add(GpsInfoService.this.currentSpeed);
                            }
                            distanceSum = distanceSum + (distance * 0.001);
                            distanceList.add(distance * 0.001);
                            // The mean is recomputed over all recorded speeds. With no speeds it
                            // is 0/0 = NaN, and avgSpeed then keeps its previous value.
                            double sum = 0.0;
                            for (double speed : speedList) {
                                sum += speed;
                            }
                            sum /= speedList.size();
                            if (!Double.isNaN(sum) && !Double.isInfinite(sum)) {
                                avgSpeed = sum;
                            }
                            lastLocation = location;
                            lastLocationTime = now;
                            isSet = true;
                        }
                    }
                    // Every start-state fix reaches the listener, and isSet tells it whether the
                    // totals changed. Only accepted fixes are written to the database.
                    if (gpsInfoListener != null) {
                        gpsInfoListener.getLocation(location, playType, distanceSum, currentSpeed, avgSpeed, isSet, 0);
                    }
                    if (isSet) {
                        SHPApplication.getInstance().getDB().setGPSInfo(now, location.getLatitude(), location.getLongitude(), "play_type_start");
                    }
                    startSent = true;
                    break;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Passing null detaches the UI, and stopExerciseFromBand then saves the result from the
     * service itself.
     */
    public void setGpsInfoListener(IGpsInfoListener gpsInfoListener) {
        this.gpsInfoListener = gpsInfoListener;
    }

    /**
     * Does nothing when location updates were never requested, which happens when the input type
     * was not "O".
     */
    private void stopLocationUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onDestroy() {
        // Stops the timer first, so no tick touches the receiver or the notification after they
        // are released below.
        timeHandler.removeCallbacksAndMessages(null);
        stopLocationUpdates();
        stopForeground(true);

        if (notiControlReceiver != null) {
            unregisterReceiver(notiControlReceiver);
        }
        super.onDestroy();
    }

    /**
     * Used by the band-one sync. Each report adds calories for the band seconds counted since the
     * last report, using that report's heart rate, and then resets the counter. For example, 90
     * seconds is passed as 1.5 minutes. An Integer is expected under "HRM".
     */
    private final IGpsInfoListener hrmListener = new IGpsInfoListener() {
        @Override
        public void getHrmData(Map<String, Object> exerciseInfo) {
            hrm = (Integer) exerciseInfo.get("HRM"); // 소모 칼로리 계산용 심박수 정보
            heartRateDataList.add(exerciseInfo);
            // 심박수와 bandElapsedSeconds(누적시간) 로 칼로리 계산을 함
            if (bandElapsedSeconds != 0) {
                kcal = kcal + CommonUtil.getExercisingCalorie(context, exerciseItem, true, hrm, bandElapsedSeconds / 60.0);
                bandElapsedSeconds = 0;
            }

            if (gpsInfoListener != null) {
                gpsInfoListener.getHrmData(exerciseInfo);
                gpsInfoListener.getKcal(kcal, totalTime);
            }
        }
    };

    /**
     * With the band connected and in exercise mode, the running kcal, whole minutes (150 s gives
     * 2) and band seconds go to the band-one manager, which reports back through hrmListener.
     * Otherwise the phone-only seconds are turned into calories with the heart-rate flag false and
     * hrm 0.
     */
    private void applyExerciseMode(boolean exerciseMode) {
        // 운동 중 밴드 연결/해제 상태에 따라 칼로리 계산
        if (PreferencesUtil.getBandConnected(GpsInfoService.this.context) && exerciseMode) {
            // 밴드를 이용한 K-Cal 계산 활성
            // 운동 중 밴드 연결 시 Mode 변경 이전까지 밴드를 통해 소모된 칼로리 계산
            SHPApplication.getInstance().getBandOneManager().requestExercisingSync(kcal, totalTime / 60, bandElapsedSeconds, hrmListener);
        } else {
            // 밴드를 이용한 K-Cal 계산 비활성
            // 밴드 없이 경과된 시간으로 칼로리 계산
            if (phoneElapsedSeconds != 0) {
                kcal = kcal + CommonUtil.getExercisingCalorie(GpsInfoService.this.context, exerciseItem, false, 0, phoneElapsedSeconds / 60.0);
                phoneElapsedSeconds = 0;
            }
            if (gpsInfoListener != null) {
                gpsInfoListener.getKcal(kcal, totalTime);
            }
        }
    }

    /**
     * The band-two path. Calories from the band replace the kcal field instead of adding to it,
     * and labels are refreshed on each heart-rate report.
     */
    private final IGpsInfoListener bandListener = new IGpsInfoListener() {
        @Override
        public void getHrmData(Map<String, Object> exerciseInfo) {
            heartRateDataList.add(exerciseInfo);
            // Time List 정보 처리
            if (totalTime >= 40) {
                timeList.clear();
                String timeText;
                for (int i = 1; i < 5; i++) {
                    // totalTime is divided before multiplying, so the last label can fall short of
                    // totalTime. For example, 250 gives 62, 124, 186 and 248, shown as "01:02",
                    // "02:04", "03:06", "04:08".
                    int tmpTime = totalTime / 4 * i;
                    if (totalTime / 60 >= 60) {
                        timeText = String.format(CommonUtil.getLocale(), "%02d:%02d:%02d", tmpTime / 3600, (tmpTime % 3600) / 60, (tmpTime % 3600) % 60);
                    } else {
                        timeText = String.format(CommonUtil.getLocale(), "%02d:%02d", (tmpTime % 3600) / 60, (tmpTime % 3600) % 60);
                    }
                    timeList.add(timeText);
                }
            } else {
                // Under 40 s, one label for the current time is appended on each report.
                String timeText = String.format(CommonUtil.getLocale(), "%02d:%02d", (totalTime % 3600) / 60, (totalTime % 3600) % 60);
                timeList.add(timeText);
            }
            hrm = (Integer) exerciseInfo.get("HRM");
            if (gpsInfoListener != null) {
                gpsInfoListener.getHrmData(exerciseInfo);
            }
        }

        @Override
        public void getKcal(double kcal, int time) {
            GpsInfoService.this.kcal = kcal;
            if (gpsInfoListener != null) {
                gpsInfoListener.getKcal(kcal, time);
            }
        }

        @Override
        public void stopExerciseFromBand(ActivityExerciseSaveModel exerciseSaveModel) {
            GpsInfoService.this.exerciseSaveModel = exerciseSaveModel;
            if (gpsInfoListener != null) {
                gpsInfoListener.stopExerciseFromBand(GpsInfoService.this.exerciseSaveModel);
            } else {
                if (GpsInfoService.this.exerciseSaveModel != null) {
                    requestManager.sendRequest(context, GpsInfoService.this.exerciseSaveModel, httpListener);
                } else {
                    stopSelf();
                    SHPApplication.getInstance().setGpsInfoService(null);
                }
            }
        }
    };

    /**
     * Tells the first start from a resume by exerciseStartMillis being zero. inputType must
     * already be set, and on a first start with "O", startLocation becomes the base point for
     * distance. The now argument seeds lastLocationTime.
     */
    public void onExerciseStart(String playType, Location startLocation, long now) {
        this.playType = playType;
        long nowTime = System.currentTimeMillis();
        if (exerciseStartMillis == 0L) {
            // 최초 시작
            if (GpsInfoService.this.inputType.equals("O")) {
                startSent = true;
                lastLocation = startLocation;
                lastLocationTime = now;
                SHPApplication.getInstance().getDB().setGPSInfo(nowTime, lastLocation.getLatitude(), lastLocation.getLongitude(), "play_type_init");
            }
            // 금일자 시작시간으로 설정
            PreferencesUtil.setExerciseStartTime(context, nowTime);
            // pauseStartTime is still zero on the first start, so this sets exerciseStartMillis to
            // nowTime.
            exerciseStartMillis += nowTime - pauseStartTime;
        } else {
            // 재시작 시
            exerciseStartMillis += (nowTime - pauseStartTime);
            Map<String, Long> dataMap = new HashMap<String, Long>();
            dataMap.put("R", nowTime); //  맵 리스트에서 재시작 맵으로 시작시간, 종료시간 처리를 위한
            pauseMapList.put(nowTime, dataMap);
        }

        // Starts the tick chain only if none is queued; two chains would count every second twice.
        if (!timeHandler.hasMessages(0)) {
            timeHandler.sendEmptyMessage(0);
        }
        notiControlReceiver.reNewBtnStatus(playType);
        if (gpsInfoListener != null) {
            gpsInfoListener.getPlayType(playType);
        }
        // Refreshes the notification buttons first so the foreground notification shows the new
        // state.
        startForeground(900, notiControlReceiver.getNoti());
    }

    /**
     * A pause records its time and stops the timer, so totalTime stays frozen until the next
     * start. Location updates keep running during a pause. A stop does not notify the listener or
     * the notification here.
     */
    public void onExercisePauseOrStop(String playType) {
        this.playType = playType;
        if (playType.equals("play_type_pause")) {
            pauseStartTime = System.currentTimeMillis(); // 정지시간 설정
            Map<String, Long> dataMap = new HashMap<String, Long>(); // 정지시간을 map 에 저장
            dataMap.put("P", pauseStartTime); // 정지시간 입력
            pauseMapList.put(pauseStartTime, dataMap); // 정지시간 일시정지 맵으로 생성
            timeHandler.removeCallbacksAndMessages(null);
            if (gpsInfoListener != null) {
                gpsInfoListener.getPlayType(playType);
            }
            notiControlReceiver.reNewBtnStatus(playType);
            startForeground(900, notiControlReceiver.getNoti());
        } else if (playType.equals("play_type_stop")) {
            // 운동종료
            if ("O".equals(inputType)) {
                stopLocationUpdates();
            }
            // maxSpeed and minSpeed stay zero when no speed was ever recorded.
            if (speedList != null && !speedList.isEmpty()) {
                maxSpeed = Collections.max(speedList);
                minSpeed = Collections.min(speedList);
            }
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles receiver actions after calling CommonUtil.setUnLookView. "play_type_stop" opens the
     * detail screen with isPressStop, reusing an existing instance. "background" closes system
     * dialogs and relaunches IntroActivity in a cleared task. Any other action is forwarded to the
     * listener.
     */
    public void notiStopControl(final String playType) {
        CommonUtil.setUnLookView(context);
        switch (playType) {
            case "play_type_stop":
                Intent detailIntent = new Intent(context, ActivityExerciseInputDetailActivity.class);
                detailIntent.putExtra("isPressStop", true);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailIntent);
                break;
            case "background":
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent introIntent = new Intent(context, IntroActivity.class);
                introIntent.putExtra("isPressStop", true);
                introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(introIntent);
                break;
            default:
                if (gpsInfoListener != null) {
                    gpsInfoListener.getPlayType(playType);
                }
                break;
        }
    }

    /**
     * Returns the live map, so callers see later pauses and can change the service's data.
     */
    public Map<Long, Map<String, Long>> getPauseMapList() {
        return pauseMapList;
    }

    public String getPlayType() {
        return playType;
    }

    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
        // The notification is updated right away, but it is only re-posted as the foreground
        // notification once the session has left the init state.
        notiControlReceiver.setNotification(this.appForeground);
        if (!playType.equals("play_type_init")) {
            startForeground(900, notiControlReceiver.getNoti());
        }
    }

    public boolean getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(boolean sleepMode) {
        this.sleepMode = sleepMode;
    }

    public ExerciseListItemModel getmExerciseItem() {
        return exerciseItem;
    }

    public int getHrm() {
        return hrm;
    }

    /**
     * Truncates the total, so 152.9 gives 152.
     */
    public int getmKcal() {
        return (int) kcal;
    }

    public double getDistanceSum() {
        return distanceSum;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public boolean isAppTaskKilled() {
        return appTaskKilled;
    }

    public void setAppTaskKilled(boolean appTaskKilled) {
        this.appTaskKilled = appTaskKilled;
    }

    public String getsTime() {
        return elapsedTimeText;
    }

    public long getmAnimationTime() {
        return animationTime;
    }

    public void setmAnimationTime(long mAnimationTime) {
        this.animationTime = mAnimationTime;
    }

    public boolean isNoShowMapViewState() {
        return noShowMapViewState;
    }

    public void setNoShowMapViewState(boolean noShowMapViewState) {
        this.noShowMapViewState = noShowMapViewState;
    }

    public void setInputType(String strInputType) {
        this.inputType = strInputType;
    }

    public String getInputType() {
        return inputType;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public Map<Long, Map<Boolean, Long>> getBandChangedStatusDurationList() {
        return bandStatusDurations;
    }

    /**
     * Returns the live list that the timer and bandListener clear and refill.
     */
    public List<String> getTimeList() {
        return timeList;
    }

    public long getMoveSleepTime() {
        return moveSleepTime;
    }

    public void setMoveSleepTime(long moveSleepTime) {
        this.moveSleepTime = moveSleepTime;
    }

    public boolean isMets() {
        return metsMode;
    }

    public void setMets(boolean metsMode) {
        this.metsMode = metsMode;
    }

    public List<Map<String, Object>> getHeartRateDataList() {
        return heartRateDataList;
    }

    public boolean isSendServer() {
        return sendServer;
    }

    public void setSendServer(boolean sendServer) {
        this.sendServer = sendServer;
    }

    public ActivityExerciseSaveModel getExerciseSaveModel() {
        return exerciseSaveModel;
    }

    private final IHTTPListener httpListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object dataObject, boolean needUserDataMerge) {
            // When a merge is needed, the same save model is sent again with this listener.
            // Otherwise the service stops and clears its application reference.
            if (needUserDataMerge) {
                requestManager.sendRequest(context, exerciseSaveModel, httpListener);
            } else {
                stopSelf();
                SHPApplication.getInstance().setGpsInfoService(null);
            }
        }

        @Override
        public void onFail(String command, String failMessage, Object info) {
            // On failure the service keeps running, and the flag can be read through isSendServer.
            sendServer = true;
        }
    };
}
