/*
 * Shows live exercise figures on a screen that opens over the lock screen, and ends the exercise
 * when the band reports a stop. onCreate takes the GPS and step-counter services from the
 * application singleton; each onResume binds them again and each onPause unbinds them. The GPS
 * service then pushes location, time, calorie and heart-rate callbacks through gpsInfoListener,
 * which keeps the latest figures in fields and writes them to text views on the UI thread. Calorie
 * callbacks also trigger text-to-speech announcements at an interval taken from the voice
 * settings. When the band stops the exercise, the activity either saves the band's model to the
 * server or fetches shoe info and builds a summary locally, then opens the summary screen.
 */
package care.shp.services.dashboard.activity.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.GpsInfoService;
import care.shp.background.StepCounterService;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.ProgressDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IStepCountListener;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.model.data.ExerciseModel;
import care.shp.model.data.ExerciseVoiceAlarmModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.model.server.ShoesBasicModel;
import care.shp.services.dashboard.activity.customview.SlideButtonView;
import care.shp.services.dashboard.activity.fragment.ActivityBandGraphFragment;
import care.shp.services.dashboard.activity.fragment.ActivityMapFragment;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

/**********************************************************************************
 * Class		: care.shp.services.dashboard.activity.activity.ActivitySleepModeActivity
 * Comment	: 화면 잠금 시 측정 화면
 **********************************************************************************/
public class ActivitySleepModeActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * Both fragments are created in initViews. The band graph fragment also holds the heart-rate
     * list that getHeartRateStats and both summary models read.
     */
    private ActivityBandGraphFragment bandGraphFragment;
    private ActivityMapFragment mapFragment;

    /**
     * First taken from the application singleton in onCreate, so they may be null there. They are
     * replaced when binding completes and cleared on disconnect.
     */
    private StepCounterService stepCounterService;
    private GpsInfoService gpsInfoService;

    /**
     * Set to this activity in onCreate. The service callbacks, requests and dialogs use it.
     */
    private Context context;
    private Intent activityIntent;
    private ProgressDialog progressDialog;

    private TextView nameView;
    private TextView timeView;
    private TextView kcalView;
    private TextView distanceView;
    private TextView currentSpeedView;
    private TextView avgSpeedView;
    private TextView hrmCommentView;
    private TextView hrmView;
    /**
     * Read from the intent or the saved state. The value "O" enables the outdoor distance and
     * speed announcements, and the value is copied into ioType of a locally built save model.
     */
    private String exerciseType;
    private ExerciseListItemModel exerciseItem;
    private ActivityExerciseSaveModel saveModel;

    /**
     * Comes from the launching intent, survives recreation through the saved state and is passed
     * on to ExerciseModel in both summary paths.
     */
    private boolean noShowMapView;
    /**
     * Set only by onRestoreInstanceState and used once, on the next GPS service connection, to
     * mark the service's app task as killed.
     */
    private boolean restoredFromState;

    /**
     * Latest figures from the GPS callbacks. The voice guide and the locally built save model read
     * these instead of the views.
     */
    private double kcal;
    private double distance;
    private double currentSpeed;
    private double avgSpeed;

    private TextToSpeech tts; // TTS 핸들러
    /**
     * The activity's hashCode as a string, set when TTS is created. Every queued utterance reuses
     * it.
     */
    private String utteranceId; // 음성 안내 기준 아이디

    private final SettingHandler settingHandler = new SettingHandler(this);
    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity alive. It is built while the activity is constructed on the main thread, so its
     * messages run there and may touch views.
     */
    private static final class SettingHandler extends Handler {
        private final WeakReference<ActivitySleepModeActivity> mActivity;

        SettingHandler(ActivitySleepModeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null once the activity is collected. Only message 0 does anything, and it is
            // skipped in that case.
            ActivitySleepModeActivity activity = mActivity.get();
            switch (msg.what) {
                case 0:
                    if(activity != null) {
                        // Reads the heart rate from the service rather than from the message,
                        // because getHrmData sends an empty message.
                        activity.hrmCommentView.setText(CommonUtil.getExerciseHrmComment(activity, activity.exerciseItem.exrcsClsFn, activity.gpsInfoService.getHrm()));
                        activity.hrmView.setText(CommonUtil.toNumFormatObject(activity.gpsInfoService.getHrm(), "#,###", "-"));

                        // The graph gets the service's whole heart-rate list each time, not only
                        // the newest sample.
                        if(activity.bandGraphFragment != null) {
                            activity.bandGraphFragment.updateGraph(activity.gpsInfoService.getHeartRateDataList());
                        }
                    }
                    break;
            }
        }
    }

    /***********************************************************************************************
     * StepCounterService 에서 Listener 로 받은 결과를 받는다.
     ***********************************************************************************************/
    private IStepCountListener stepCountListener = new IStepCountListener() {
        // Only logs the state. Every branch of the switch does nothing.
        @Override
        public void onConnected(String connectionState, String macAddress, String firmwareVersion) {

            DeLog.d(TAG, "운동 슬립화면 connectionState = " + connectionState);

            switch (connectionState) {
                case "CONNECTED":

                    break;
                case "DISCONNECTED":
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built by the factory method at field initialisation, so the connection object exists before
     * onResume binds with it.
     */
    private final ServiceConnection stepCounterConnection = getStepCounterConnection();
    private ServiceConnection getStepCounterConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds only when the bound service returns its own LocalBinder, meaning
                // it runs in this process.
                StepCounterService.LocalBinder binder = (StepCounterService.LocalBinder) service;
                stepCounterService = binder.getService();
                // Publishing the service to the singleton lets onCreate of a later instance start
                // with it before its own binding completes.
                SHPApplication.getInstance().setStepCounterService(stepCounterService);
                // 밴드 타입 확인
                stepCounterService.setStepCountListener(PreferencesUtil.getBandVersion(context), stepCountListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                stepCounterService = null;
            }
        };
    }

    private final ServiceConnection gpsInfoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder service) {
            GpsInfoService.LocalBinder binder = (GpsInfoService.LocalBinder) service;
            // getService receives the exercise item and type, so exerciseItem and exerciseType
            // must already be set by onCreate or restore before onResume binds.
            gpsInfoService = binder.getService(exerciseItem, exerciseType);

            SHPApplication.getInstance().setGpsInfoService(gpsInfoService);

            gpsInfoService.setGpsInfoListener(gpsInfoListener);
            // The slide button sets this back to false before finishing. It therefore marks that
            // this lock-screen view is the one in use.
            gpsInfoService.setSleepMode(true); // 수면 모드를 true 로 바꾼다.
            gpsInfoService.setAppForeground(true); // 앱 실행 중
            // Runs only on the first connection after recreation from saved state, because the
            // flag is cleared right away.
            if(restoredFromState) {
                gpsInfoService.setAppTaskKilled(true);
                restoredFromState = false;
            }

            // Fills the graph and views from the service's current state, without waiting for the
            // next callback.
            if(bandGraphFragment != null) bandGraphFragment.updateGraph(gpsInfoService.getHeartRateDataList());
            updateViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            gpsInfoService = null;
        }
    };

    /***********************************************************************************************
     * GPS 이벤트를 받는 인터페이스
     ***********************************************************************************************/
    private IGpsInfoListener gpsInfoListener = new IGpsInfoListener() {

        /****************************************************************************************
         * Comment : 측정 위치 콜백
         ****************************************************************************************/
        @Override
        public void getLocation(Location location, String playType, double distance, double currentSpeed, double avgSpeed, boolean isGpsAccuracy, long accuracyInterval) {
            // Only accurate fixes replace the stored distance and speeds. Inaccurate fixes keep
            // the previous values but still reach the map below.
            if (isGpsAccuracy) {
                ActivitySleepModeActivity.this.distance = distance;
                ActivitySleepModeActivity.this.currentSpeed = currentSpeed;
                ActivitySleepModeActivity.this.avgSpeed = avgSpeed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views change only while the play type is start. The fields above are
                        // updated for any play type, so the voice guide may read newer figures
                        // than the screen shows.
                        if ("play_type_start".equals(playType)) { // 넘어온 playType이 start 의 경우
                            distanceView.setText(CommonUtil.toNumFormatObject(ActivitySleepModeActivity.this.distance, "#.#", "-"));
                            currentSpeedView.setText(CommonUtil.toNumFormatObject(ActivitySleepModeActivity.this.currentSpeed, "#.#", "-"));
                            avgSpeedView.setText(CommonUtil.toNumFormatObject(ActivitySleepModeActivity.this.avgSpeed, "#.#", "-"));
                        }
                    }
                });
            }

            // The map fragment gets every fix, whatever its accuracy, with the accuracy flag and
            // interval so it can decide for itself.
            mapFragment.getGpsInfoListener().getLocation(location, playType, isGpsAccuracy, accuracyInterval);
        }

        /****************************************************************************************
         * Comment : 시스템 다이얼로그를 닫고 화면을 종료한다.
         ****************************************************************************************/
        @Override
        public void getPlayType(String playType) {
            // Any play-type callback closes system dialogs and ends this screen, whatever the play
            // type is.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            finish();
        }

        /****************************************************************************************
         * Comment : 갱신된 시간 콜백
         ****************************************************************************************/
        @Override
        public void getTime(final String time) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeView.setText(time);
                }
            });
        }

        /****************************************************************************************
         * Comment : 칼로리 갱신 콜백 및 음성 안내
         ****************************************************************************************/
        @Override
        public void getKcal(double calorie, int second) {
            // Stored before posting, so the Runnable and speakExerciseStatus read this calorie
            // value.
            kcal = calorie;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 음성안내
                    if (PreferencesUtil.getIsVoiceGuideSetting(context)) {
                        // The voice settings are read on every calorie callback, so a changed
                        // interval takes effect without recreating the screen.
                        ExerciseVoiceAlarmModel voiceAlarmModel = CommonUtil.getExerciseVoiceAlarm(context);

                        if (!PreferencesUtil.getIsVoiceGuideSetting(ActivitySleepModeActivity.this)) {
                            return;
                        }
                        // 음성으로 알려주기 간격
                        int exerciseGuideInterval = voiceAlarmModel.exerciseGuideInterval;

                        // The interval must be non-zero because the modulo would otherwise throw
                        // ArithmeticException, and second 0 is skipped so nothing is announced at
                        // the start. Example: with an interval of 300 and second 600, 600 % 300 ==
                        // 0, so an announcement is made with the argument 600.
                        if (exerciseGuideInterval != 0 && second != 0 && second % exerciseGuideInterval == 0) {
                            speakExerciseStatus(second);
                        }
                    }

                    // Updated on every callback, whether or not an announcement was made.
                    kcalView.setText(CommonUtil.toMathFloor(kcal, "#,###", "-"));
                }
            });
        }

        /**
         * Comment : 심박 번들을 받음
         */
        @Override
        public void getHrmData(Map<String, Object> hrmBundle) {
            // The bundle is not used. Message 0 makes the handler refresh from the service's own
            // heart-rate data.
            settingHandler.sendEmptyMessage(0);
        }

        /**
         * Comment : 밴드에서 운동이 종료되면 저장 모델을 받는다.
         */
        @Override
        public void stopExerciseFromBand(final ActivityExerciseSaveModel saveModel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stopping first records the end time in preferences. Both summary paths read
                    // that time when they query GPS info from the database.
                    stopExercise();

                    ActivitySleepModeActivity.this.saveModel = saveModel;

                    // A non-null band model is sent to the server. If it is null, shoe info is
                    // requested and the summary model is built locally in shoesRequestListener.
                    if(ActivitySleepModeActivity.this.saveModel != null) {
                        saveExercise(ActivitySleepModeActivity.this.saveModel); // 운동 저장 요청
                    } else {
                        requestManager.sendRequest(context, new ShoesBasicModel(), shoesRequestListener); // 신발 정보 조회
                    }
                }
            });
        }
    };
    // ------- end of gpsInfoListener --------------------------------------------------------------------------

    /**
     * Comment : 운동 종료 처리
     */
    private void stopExercise() {
        gpsInfoService.setAppForeground(true); // 앱 실행 중
        // Together with the exercise start time, this end time bounds the GPS rows read from the
        // database for the summary.
        PreferencesUtil.setExerciseEndTime(context, System.currentTimeMillis());
        gpsInfoService.onExercisePauseOrStop("play_type_stop"); // 운동 정지
        // The dialog is shown only when the activity is alive and it is not already showing. The
        // request listeners dismiss it.
        if (!isFinishing() && !isDestroyed() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 현재 버전을 체크하여 운동 리스너 Band 2 Listener 해제
        if("C03102".equals(PreferencesUtil.getBandVersion(context))) SHPApplication.getInstance().getBandTwoManager().setUnRegisterBandExerciseListener();
    }

    /**
     * Comment : 운동 이력 저장
     */
    private void saveExercise(ActivityExerciseSaveModel saveModel) {
        requestManager.sendRequest(context, saveModel, saveRequestListener);
    }

    /**
     * Returns {min, max, rounded average} of the HRM values. For 80, 100 and 95 it returns {80,
     * 100, 92}, since 275/3 = 91.67 rounds to 92. A null or empty list gives {0, 0, 0}. Each entry
     * must hold an Integer under "HRM".
     */
    private int[] getHeartRateStats() {
        int min = 0, max = 0, sum = 0, count = 0;
        if (bandGraphFragment.getHeartRateDataList() != null) {
            for (Map<String, Object> item : bandGraphFragment.getHeartRateDataList()) {
                int hrm = (int) item.get("HRM");
                // The first entry seeds both min and max, so the starting zeros never win the
                // comparison.
                min = count == 0 ? hrm : Math.min(min, hrm);
                max = count == 0 ? hrm : Math.max(max, hrm);
                sum += hrm;
                count++;
            }
        }
        // Integers are summed and divided as a float, then rounded. The count check avoids
        // dividing by zero.
        return new int[]{min, max, count > 0 ? Math.round((float) sum / count) : 0};
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    // 액티비티 라이프사이클
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen show over the keyguard, dismiss it, turn the display on and stay on
        // while measuring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_sleep_mode);

        context = this;
        progressDialog = new ProgressDialog(context, null);
        stepCounterService = SHPApplication.getInstance().getStepCounterService();
        gpsInfoService = SHPApplication.getInstance().getGpsInfoService();
        activityIntent = getIntent();
        // Extras from the launching intent. When the activity is recreated, onRestoreInstanceState
        // overwrites these with the saved values.
        noShowMapView = activityIntent.getBooleanExtra("NO_SHOW_MAPVIEW", false);
        exerciseType = activityIntent.getStringExtra("INPUT_EXERCISE_TYPE");
        exerciseItem = (ExerciseListItemModel) activityIntent.getSerializableExtra("fitnessInfoModel");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here pairs with unbinding in onPause. Each resume reruns onServiceConnected,
        // which registers the listeners again and refreshes the views.
        Intent gpsInfoServiceIntent = new Intent(context, GpsInfoService.class);
        bindService(gpsInfoServiceIntent, gpsInfoConnection, Context.BIND_AUTO_CREATE);
        Intent intent = new Intent(ActivitySleepModeActivity.this, StepCounterService.class);
        bindService(intent, stepCounterConnection, Context.BIND_AUTO_CREATE);

        // TTS is created only if the voice guide is on at resume time. onPause shuts it down, so
        // every resume gets a new engine.
        if(PreferencesUtil.getIsVoiceGuideSetting(context)) {
            tts = new TextToSpeech(context, this);
            utteranceId = String.valueOf(hashCode());
        }
    }

    // 액티비티 상태가 종료되었던 경우
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the intent-derived values under their own keys, so a recreated activity has
        // exerciseItem before onResume binds the GPS service.
        super.onSaveInstanceState(outState);
        outState.putBoolean("NO_SHOW_MAPVIEW", noShowMapView);
        outState.putSerializable("fitnessInfoModel", exerciseItem);
        outState.putString("INPUT_FITNESS_TYPE", exerciseType);
    }

    // 액티비티가 재 생성될 때
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        noShowMapView = savedInstanceState.getBoolean("NO_SHOW_MAPVIEW");
        exerciseItem = (ExerciseListItemModel) savedInstanceState.getSerializable("fitnessInfoModel");
        exerciseType = savedInstanceState.getString("INPUT_FITNESS_TYPE");
        // Consumed by gpsInfoConnection on the next connection.
        restoredFromState = true;
    }

    @Override
    protected void onPause() {
        // Pairs with the bindService calls in onResume.
        unbindService(stepCounterConnection);
        unbindService(gpsInfoConnection);
        // tts stays null when the voice guide was off at resume.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears foreground and the listener, so the service stops calling back into this
        // destroyed activity.
        if(gpsInfoService != null) {
            gpsInfoService.setAppForeground(false); // 앱 실행 종료
            gpsInfoService.setGpsInfoListener(null);
        }

        // The step and GPS listener references are dropped as well.
        stepCountListener = null;
        gpsInfoListener = null;

        super.onDestroy();
    }

    /**
     * Comment : 운동 종료 Callback
     */
    private final IHTTPListener saveRequestListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object responseModel, boolean isSequentialError) {

            // On a sequential error the same saveModel is sent again. The progress dialog is
            // dismissed after either branch.
            if (isSequentialError) { // 재요청
                requestManager.sendRequest(context, saveModel, saveRequestListener);
            } else {
                ActivityExerciseSaveModel.RS response = (ActivityExerciseSaveModel.RS) responseModel;
                Intent intent = new Intent(context, ActivityExerciseSummaryActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the
                // summary screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // The server response is wrapped with the false flag. The shoe path passes true
                // with a locally built model.
                intent.putExtra("ACTIVITY_SAVE_MODEL_INTENT",
                        new ExerciseModel(
                                CommonUtil.toDoubleDotOne(gpsInfoService.getMaxSpeed()), // 최대 속도
                                CommonUtil.toDoubleDotOne(gpsInfoService.getMinSpeed()), // 최소 속도
                                gpsInfoService.isAppTaskKilled(), false, noShowMapView,
                                bandGraphFragment.getHeartRateDataList(),
                                gpsInfoService.getTimeList(),
                                SHPApplication.getInstance().getDB().getGPSInfo(PreferencesUtil.getExerciseStartTime(context), PreferencesUtil.getExerciseEndTime(context)), response));

                ((ActivityExerciseInputDetailActivity) ActivityExerciseInputDetailActivity.context).finish(); // ActivityExerciseInputDetailActivity 종료

                // The service is stopped only if it is running, and the singleton is cleared so
                // later screens don't pick up the ended service.
                if(CommonUtil.isServiceRunning(context, GpsInfoService.class)) {
                    stopService(new Intent(context, GpsInfoService.class));
                    SHPApplication.getInstance().setGpsInfoService(null);
                }

                // finish only schedules closing, so the band update below still runs.
                startActivity(intent);
                finish(); // 현재 액티비티 종료

                //저장시 전송했으므로 데이터 전송여부를 업데이트
                SHPApplication.getInstance().getDB().getBand().updateBandRawDataSendStatus(PreferencesUtil.getExerciseStartTime(context), "E");

            }

            if(progressDialog.isShowing()) progressDialog.dismiss(); // 프로그레스 바를 종료한다.
        }

        @Override
        public void onFail(String responseCode, String responseMessage, Object rawResponse) {

            gpsInfoService.setSendServer(true); // 서버 저장 실패했음을 알림

            if(progressDialog.isShowing()) progressDialog.dismiss();

            // Codes 9002 and 9003 open a confirm dialog whose left button clears app data. Other
            // codes pause the exercise and show the failure dialog.
            if ("9002".equals(responseCode) || "9003".equals(responseCode)) {

                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.SYSTEM_ERROR), new IDialogButtonListener() {
                    @Override
                    public void onLeftClick() {
                        CommonUtil.clearAppData(context);
                    }
                });


            } else {
                gpsInfoService.onExercisePauseOrStop("play_type_pause"); // 운동 일시정지
                CommonUtil.showFailDialog(context, responseCode, null);
            }
        }
    };

    /**
     * Comment : 신발 정보 Callback
     */
    private final IHTTPListener shoesRequestListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object responseModel, boolean isSequentialError) {

            // The dialog is dismissed before either branch, so it is also closed while a retry is
            // in flight.
            if(progressDialog.isShowing()) progressDialog.dismiss();

            if (isSequentialError) { // 재요청
                // A sequential error repeats the shoe request with a fresh model.
                requestManager.sendRequest(context, new ShoesBasicModel(), shoesRequestListener);
            } else {
                // 운동 등록 모델 추가
                ShoesBasicModel.RS shoesBasicModel = (ShoesBasicModel.RS) responseModel;

                ActivityExerciseSaveModel.RS.ExerciseDetailData exerciseDetailData = new ActivityExerciseSaveModel.RS.ExerciseDetailData();
                ActivityExerciseSaveModel.RS saveModelRS = new ActivityExerciseSaveModel.RS();

                // Newlines are removed from the name, as in updateViews.
                exerciseDetailData.exerciseName = exerciseItem.exrcsNm.replace("\n", "");
                exerciseDetailData.startDateTime = CommonUtil.format(PreferencesUtil.getExerciseStartTime(context), "yyyyMMddHHmmss");
                exerciseDetailData.ioType = exerciseType;
                exerciseDetailData.exerciseId = exerciseItem.exrcsId; // 운동타입 코드

                exerciseDetailData.exrcsClsFn = exerciseItem.exrcsClsFn;
                // Stays 0 while the calorie view still shows the default no-data string. Otherwise
                // the stored kcal is rounded.
                exerciseDetailData.calory = getResources().getString(R.string.DEFAULT_NO_DATA_STRING).equals(kcalView.getText().toString()) ? 0 : CommonUtil.toMathRoundInt(kcal);
                int[] heartRateStats = getHeartRateStats();
                exerciseDetailData.heartrateMin = heartRateStats[0];
                exerciseDetailData.heartrateMax = heartRateStats[1];
                exerciseDetailData.heartrateAvg = heartRateStats[2];
                // Distance and average speed come from the last accurate GPS fix held in the
                // fields.
                exerciseDetailData.moveDistance = CommonUtil.toDoubleDotOne(distance);
                exerciseDetailData.avgSpeed = CommonUtil.toDoubleDotOne(avgSpeed);

                saveModelRS.exerciseDetailData = exerciseDetailData;
                // The shoe info from the response is attached next to the locally built detail.
                saveModelRS.shoesInfo = shoesBasicModel.shoesInfo;

                // make return activity intent
                Intent intent = new Intent(context, ActivityExerciseSummaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // The true flag marks this summary as built on the device, not returned by the
                // server.
                intent.putExtra("ACTIVITY_SAVE_MODEL_INTENT", new ExerciseModel(
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMaxSpeed()), // 최대 속도
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMinSpeed()), // 최소 속도
                        gpsInfoService.isAppTaskKilled(), true, noShowMapView,
                        bandGraphFragment.getHeartRateDataList(),
                        gpsInfoService.getTimeList(),
                        SHPApplication.getInstance().getDB().getGPSInfo(PreferencesUtil.getExerciseStartTime(context), PreferencesUtil.getExerciseEndTime(context)),
                        saveModelRS));

                ((ActivityExerciseInputDetailActivity) ActivityExerciseInputDetailActivity.context).finish(); // ActivityExerciseInputDetailActivity 종료
                startActivity(intent);
                finish(); // 현재 액티비티 종료
            }
        }

        @Override
        public void onFail(String responseCode, String responseMessage, Object rawResponse) {

            if(progressDialog.isShowing()) progressDialog.dismiss();

            // Uses the same code split as the save failure, but this path does not mark the server
            // send as failed.
            if("9002".equals(responseCode) || "9003".equals(responseCode)) {

                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.SYSTEM_ERROR), new IDialogButtonListener() {
                    @Override
                    public void onLeftClick() {
                        CommonUtil.clearAppData(context);
                    }
                });

            } else {
                gpsInfoService.onExercisePauseOrStop("play_type_pause"); // 운동 일시정지
                CommonUtil.showFailDialog(context, responseCode, null);
            }
        }
    };

    /**
     * Binds the text views and the slide button, and creates the fragments. It runs once from
     * onCreate, before any service callback can reach the views.
     */
    private void initViews() {
        nameView = findViewById(R.id.fitnessName);
        distanceView = findViewById(R.id.distance);
        currentSpeedView = findViewById(R.id.currentSpeed);
        timeView = findViewById(R.id.time);
        kcalView = findViewById(R.id.kcal);
        avgSpeedView = findViewById(R.id.avgSpeed);
        hrmView = findViewById(R.id.hrmView);
        hrmCommentView = findViewById(R.id.hrmCommentView);

        SlideButtonView slideButton = findViewById(R.id.slide_button);
        slideButton.setSlideButtonListener(new SlideButtonView.SlideButtonListener() {
            @Override
            public void handleSlide() {
                // Sliding clears sleep mode on the service before closing, so the service knows
                // this screen is no longer shown. gpsInfoService must be set by then.
                gpsInfoService.setSleepMode(false);
                finish();
            }
        });

        mapFragment = ActivityMapFragment.newInstance();
        bandGraphFragment = ActivityBandGraphFragment.newInstance();
    }

    /**
     * Called only from onServiceConnected, after gpsInfoService has been assigned, so it reads the
     * service's current state.
     */
    private void updateViews() {
        timeView.setText(gpsInfoService.getsTime());
        nameView.setText(exerciseItem.exrcsNm.replace("\n", ""));

        // Before the exercise starts, every figure shows a dash instead of a formatted zero.
        if (gpsInfoService.getPlayType().equals("play_type_init")) {
            kcalView.setText("-");
            distanceView.setText("-");
            currentSpeedView.setText("-");
            avgSpeedView.setText("-");
        } else {
            // Calories are floored and grouped. Distance and speeds use one optional decimal, and
            // "-" is the fallback.
            kcalView.setText(CommonUtil.toMathFloor(gpsInfoService.getmKcal(), "#,###", "-"));
            distanceView.setText(CommonUtil.toNumFormatObject(gpsInfoService.getDistanceSum(), "#.#", "-"));
            currentSpeedView.setText(CommonUtil.toNumFormatObject(gpsInfoService.getCurrentSpeed(), "#.#", "-"));
            avgSpeedView.setText(CommonUtil.toNumFormatObject(gpsInfoService.getAvgSpeed(), "#.#", "-"));
        }
        hrmCommentView.setText(CommonUtil.getExerciseHrmComment(context, exerciseItem.exrcsClsFn, gpsInfoService.getHrm()));
        hrmView.setText(CommonUtil.toNumFormatObject(gpsInfoService.getHrm(), "#,###", "-"));
    }

    @Override
    public void onBackPressed() {
        // Returns the launching intent with RESULT_OK before the normal back handling closes the
        // screen.
        setResult(RESULT_OK, activityIntent);
        super.onBackPressed();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// Voice Guide
    /////////////////////////////////////////////////////////////////////////////////////////
    /***********************************************************************************************
     * Name : speakExerciseStatus
     * Comment : 운동 상태를 스피킹한다.
     ***********************************************************************************************/
    private void speakExerciseStatus(int second) {
        // With no TTS engine (voice guide off at resume) nothing is spoken.
        if(tts != null) {
            // Queue mode 0 is QUEUE_FLUSH, so the opening phrase drops anything still queued.
            // Every later phrase is added behind it.
            tts.speak(getString(R.string.EXERCISE_VOICE_ALAM_START), 0, null, utteranceId);

            ExerciseVoiceAlarmModel voiceAlarmModel = CommonUtil.getExerciseVoiceAlarm(ActivitySleepModeActivity.this);

            // The setting is checked again, so turning the guide off after resume mutes everything
            // but the opening phrase.
            if (PreferencesUtil.getIsVoiceGuideSetting(this)) {

                if (voiceAlarmModel.exerciseTime) {

                    // From 60 seconds on, time is spoken as minutes and seconds: 125 becomes 2 and
                    // 5. Below 60 only seconds are used.
                    if (second >= 60) {
                        tts.speak(String.format(CommonUtil.getLocale(), getString(R.string.EXERCISE_VOICE_ALAM_END_MIN), second / 60, second % 60), TextToSpeech.QUEUE_ADD, null, utteranceId);
                    } else {
                        tts.speak(String.format(getString(R.string.EXERCISE_VOICE_ALAM_END_SEC), second), TextToSpeech.QUEUE_ADD, null, utteranceId);
                    }
                }

                if (voiceAlarmModel.consumedCalorie) {
                    // Calories are truncated to an int before formatting, so 99.9 is spoken as 99.
                    tts.speak(String.format(getString(R.string.EXERCISE_VOICE_ALAM_CALORA), (int) kcal), TextToSpeech.QUEUE_ADD, null, utteranceId);
                }

                // 야외 운동 음성안내
                if ("O".equals(exerciseType)) {
                    if (voiceAlarmModel.exerciseDistance) {
                        tts.speak(String.format(getString(R.string.EXERCISE_VOICE_ALAM_DISTANCE), distance), TextToSpeech.QUEUE_ADD, null, utteranceId);
                    }
                    if (voiceAlarmModel.exerciseSpeed) {
                        tts.speak(String.format(getString(R.string.EXERCISE_VOICE_ALAM_AVGSPEED), avgSpeed), TextToSpeech.QUEUE_ADD, null, utteranceId);
                    }
                    if (voiceAlarmModel.currentSpeed) {
                        tts.speak(String.format(getString(R.string.EXERCISE_VOICE_ALAM_CURRENTSPEED), currentSpeed), TextToSpeech.QUEUE_ADD, null, utteranceId);
                    }
                }

                // The closing phrase is queued last, after the optional figures.
                tts.speak(getString(R.string.EXERCISE_VOICE_ALAM_END), TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    /****************************************************************************************
     * Comment : TTS 초기화
     ****************************************************************************************/
    @Override
    public void onInit(int status) {
        // The language is set to Korean only when the engine did not report an error.
        if (status != TextToSpeech.ERROR) {
            tts.setLanguage(Locale.KOREAN);
        }
    }
}
