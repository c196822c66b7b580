/*
 * Runs the live screen for one exercise session. It starts and binds GpsInfoService, which holds
 * the timer, distance, speed, calorie and play-state figures, and it binds StepCounterService to
 * reach a connected band. Service callbacks arrive through gpsInfoListener and stepCountListener,
 * are moved onto the UI thread, and drive the stat texts, the heart animation and the start, pause
 * and stop buttons through handlePlayType. The play state is one of the strings play_type_init,
 * play_type_start, play_type_pause or play_type_stop, kept both in playType and in the service.
 * Stopping ends in either a save request (saveResultListener) or a shoes request (shoesListener),
 * and both success paths open ActivityExerciseSummaryActivity and finish; finish() also stops the
 * GPS service.
 */
package care.shp.services.dashboard.activity.activity;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.GpsInfoService;
import care.shp.background.StepCounterService;
import care.shp.background.model.BandSaveModel;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonDialog;
import care.shp.dialog.ProgressDialog;
import care.shp.interfaces.IBandDataListener;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IStepCountListener;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.model.data.ExerciseModel;
import care.shp.model.data.ExerciseVoiceAlarmModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.model.server.ShoesBasicModel;
import care.shp.services.dashboard.activity.fragment.ActivityBandGraphFragment;
import care.shp.services.dashboard.activity.fragment.ActivityMapFragment;
import care.shp.services.dashboard.activity.teamshp.GXProgressDialog;
import care.shp.services.dashboard.activity.teamshp.GXSocketData;
import care.shp.services.dashboard.activity.teamshp.SocketDataCallback;
import care.shp.services.dashboard.activity.teamshp.SocketManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own text-to-speech init listener, click listener for every control, receiver of
 * map-fragment location events (activateGPS) and socket callback for the team connection.
 */
public class ActivityExerciseInputDetailActivity extends BaseActivity implements TextToSpeech.OnInitListener, View.OnClickListener, ActivityMapFragment.OnSendDataListener, SocketDataCallback {
    /**
     * Static handle to the live instance, used as the Context throughout. onCreate sets it and
     * onDestroy clears it only while it still points at this instance, so an older instance being
     * destroyed cannot wipe out a newer one.
     */
    public static Activity context = null;

    // Fragment
    private ActivityMapFragment mapFragment;
    /**
     * Always added to fragmentLayout by switchContentFragment, even in map mode, because the save
     * paths read its heart-rate list.
     */
    private ActivityBandGraphFragment bandGraphFragment;
    /**
     * Either "map" or "banding". It is set by initViewMode and onClick and read by the handler and
     * switchContentFragment to pick the toggle background and the visible fragment.
     */
    private String viewMode;

    // Views
    private LinearLayout sleepButton, musicButton, startButton, pauseButton, bottomLayout;
    private FrameLayout mapContainer;
    private RelativeLayout topLayout;
    private TextView timeText, kcalText, speedText, avgSpeedText, distanceText;
    private ImageView heartIcon, expandIcon, mapToggleButton, mapToggleIcon;

    // Service Binder
    private Intent gpsIntent;
    private GpsInfoService gpsInfoService;
    private StepCounterService stepCounterService;
    /**
     * gpsBound records whether onResume actually bound the GPS service, so onPause unbinds only
     * then. taskKilled is set by onRestoreInstanceState and consumed once by gpsServiceConnection.
     */
    private boolean gpsBound, taskKilled;

    // Data Models
    private ExerciseListItemModel exerciseItem;
    /**
     * Built by saveBandExercise or handed over by the band in stopExerciseFromBand;
     * saveResultListener resends this same object when a reply comes from local data.
     */
    private ActivityExerciseSaveModel saveModel;
    private ActivityExerciseSaveModel.RS saveResult;

    // Exercise Data
    private String exerciseName;
    /**
     * Local copy of the play state. Several checks read gpsInfoService.getPlayType() instead, so
     * the two can differ briefly after a click.
     */
    private String playType = "play_type_init";
    private double kcal, distance, currentSpeed, avgSpeed;
    /**
     * animationTime is the heart animation's play position saved on pause, so a restart resumes
     * from the same point. lastLocationTime goes with lastLocation, both passed to
     * onExerciseStart.
     */
    private long animationTime, lastLocationTime;
    /**
     * When true, the start button skips the band start sequence and the save path skips stopping
     * the band.
     */
    private boolean isMets;

    /**
     * Loaded in onCreate; its target is set only in startAnimation.
     */
    private ObjectAnimator animator;
    /**
     * Set by activateGPS when the map fragment reports a start-type location, then handed to the
     * service by handler message 2.
     */
    private Location lastLocation;

    // Utilities
    private final SettingHandler settingHandler = new SettingHandler(this);
    private TextToSpeech tts;
    /**
     * Derived from this instance's hashCode and reused for every utterance; set only when the
     * voice guide is on.
     */
    private String ttsUtteranceId;
    /**
     * Shown by stopExerciseAndSave and dismissed by whichever HTTP listener answers.
     */
    private ProgressDialog progressDialog;
    /**
     * The single stop dialog; showStopDialog dismisses any previous one before building a new one,
     * and onDestroy dismisses it.
     */
    private CommonDialog dialog;

    // TeamSHP
    private GXProgressDialog socketProgressDialog;
    /**
     * Set only by connectTeamSocket. It gates the socket "ready" message on start and the socket
     * close on back or stop.
     */
    private boolean teamShpEnabled = false;

    // Messages: 0 = band connected, 1 = band disconnected, 2 = start exercise
    private static final class SettingHandler extends Handler {
        /**
         * Holding the activity weakly lets it be collected while a delayed message is still
         * queued; handleMessage then finds null and does nothing.
         */
        private final WeakReference<ActivityExerciseInputDetailActivity> activityRef;

        SettingHandler(ActivityExerciseInputDetailActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityExerciseInputDetailActivity activity = activityRef.get();
            // The activity is gone, so no views remain to update.
            if (activity == null) return;

            switch (msg.what) {
                // Band connected: the toggle background depends on the view mode. In banding mode,
                // cases 0 and 1 set the same drawable.
                case 0:
                    if (activity.viewMode.equals("map")) {
                        activity.mapToggleButton.setBackground(ContextCompat.getDrawable(activity, 2131230984));
                    } else {
                        activity.mapToggleButton.setBackground(ContextCompat.getDrawable(activity, 2131230983));
                    }
                    break;
                case 1:
                    if (activity.viewMode.equals("map")) {
                        activity.mapToggleButton.setBackground(ContextCompat.getDrawable(activity, 2131230806));
                    } else {
                        activity.mapToggleButton.setBackground(ContextCompat.getDrawable(activity, 2131230983));
                    }
                    break;
                // Start: re-enables the button and moves to the start state, giving the service
                // the last location stored by activateGPS. The message is sent either immediately
                // or 1000 ms after the band was told to start.
                case 2:
                    activity.startButton.setEnabled(true);
                    activity.playType = "play_type_start";
                    activity.gpsInfoService.onExerciseStart(activity.playType, activity.lastLocation, activity.lastLocationTime);
                    break;
            }
        }
    }

    /**
     * Comes from the intent, saved state or the service, and is forwarded to the service, the
     * sleep-mode screen and the summary model.
     */
    private boolean noShowMap;
    /**
     * The value "O" enables the Google Play services check, the map fragment, polyline reloads and
     * distance/speed voice lines; any other value uses the band graph only.
     */
    private String exerciseType;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("isPressStop", false)) {
            if ("O".equals(exerciseType)) {
                mapFragment.initPolyline();
                mapFragment.loadMap();
            }

            showStopDialog(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and lets this screen show over, and wake, a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        setContentView(2131427443);

        context = this;
        progressDialog = new ProgressDialog(context, null);
        // Closes open system dialogs such as the notification shade; showStopDialog sends the same
        // broadcast.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        // Either reference may still be null if no session is running; initViews checks
        // gpsInfoService for null before restoring.
        gpsInfoService = SHPApplication.getInstance().getGpsInfoService();
        stepCounterService = SHPApplication.getInstance().getStepCounterService();

        Intent intent = getIntent();
        noShowMap = intent.getBooleanExtra("NO_SHOW_MAPVIEW", false);
        exerciseItem = (ExerciseListItemModel) intent.getSerializableExtra("fitnessInfoModel");
        exerciseType = intent.getStringExtra("INPUT_FITNESS_TYPE");
        isMets = intent.getBooleanExtra("INPUT_IS_METS", false);

        animator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, 2130837504);

        // The team socket is opened only when the exercise id equals one string resource;
        // teamShpEnabled stays false otherwise.
        if (exerciseItem != null) {
            if (exerciseItem.exrcsId != null) {
                if (getString(2131624981).equals(exerciseItem.exrcsId)) {
                    connectTeamSocket();
                }
            }
        }

        initViews();

        // The same intent is reused to start, bind and stop GpsInfoService.
        gpsIntent = new Intent(context, GpsInfoService.class);
        startGpsService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ("O".equals(exerciseType)) {
            if (gmsErrorShown && !isFinishing()) finish();

            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
            switch (resultCode) {
                case ConnectionResult.SUCCESS:
                    bindService(gpsIntent, gpsServiceConnection, Context.BIND_AUTO_CREATE);
                    gpsBound = true;
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    gmsErrorShown = true;
                    Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, 1,
                            dialogInterface -> finish());
                    if (!isFinishing() && !isDestroyed()) errorDialog.show();
                    break;
                default:
                    CommonUtil.showConfirmDialog(context,
                            getResources().getString(2131624260),
                            new IDialogButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    finish();
                                }
                            });
                    break;
            }
        } else {
            bindService(gpsIntent, gpsServiceConnection, Context.BIND_AUTO_CREATE);
            gpsBound = true;
        }
        // Bound without a flag, and onPause unbinds it without a check, so these two calls must
        // stay paired.
        bindService(new Intent(this, StepCounterService.class), stepServiceConnection, Context.BIND_AUTO_CREATE);

        // A new TextToSpeech is built on each resume because onPause shuts the previous one down;
        // onInit is called back on this activity.
        if (PreferencesUtil.getIsVoiceGuideSetting(context)) {
            tts = new TextToSpeech(context, this);
            ttsUtteranceId = String.valueOf(this.hashCode());
        }
    }

    @Override
    protected void onPause() {
        if (gpsBound) {
            unbindService(gpsServiceConnection);
            gpsBound = false;
        }
        unbindService(stepServiceConnection);

        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * For "O", start and sleep stay disabled before the first start until activateGPS reports a
     * start-type location, then location services are checked before the map is shown. Other types
     * show only the graph and hide both toggle controls.
     */
    private void initViewMode() {
        if ("O".equals(exerciseType)) {
            if ("play_type_init".equals(playType)) {
                startButton.setEnabled(false);
                sleepButton.setEnabled(false);
            }
            viewMode = "map";
            checkLocation();
        } else {
            viewMode = "banding";
            switchContentFragment(false);
            mapToggleButton.setVisibility(View.GONE);
            mapToggleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when there is no item or name. Newlines are stripped from the name, and the
     * action bar is set only for a non-empty result. Its left menu calls onBackPressed, so the
     * same back rules apply.
     */
    private void initTitle() {
        if (exerciseItem == null || exerciseItem.exrcsNm == null) return;

        exerciseName = exerciseItem.exrcsNm.replace("\n", "");
        if (!TextUtils.isEmpty(exerciseName)) {
            initActionBar(false, exerciseName);

            customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
                @Override
                public void onClick() {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (gpsInfoService != null) gpsInfoService.setAppForeground(false);

        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        stepCountListener = null;
        gpsInfoListener = null;
        if (context == this) context = null;

        super.onDestroy();
    }

    /**
     * With location services off, the dialog's left button finishes and the right button opens the
     * location settings with request code 7. onActivityResult calls this method again for code 7,
     * so the dialog returns until location is enabled or the user leaves.
     */
    private void checkLocation() {
        if (CommonUtil.isLocationEnabled(context)) {
            switchContentFragment(true);
        } else {
            CommonDialog dialog = new CommonDialog(
                    context,
                    getString(2131624250),
                    getString(2131624248),
                    getString(2131624266),
                    new IDialogButtonListener() {
                        @Override
                        public void onLeftClick() {
                            finish();
                        }

                        @Override
                        public void onRightClick() {
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(settingsIntent, 7);
                        }
                    });

            if (!isFinishing() && !isDestroyed()) dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle GPS settings result
        if (requestCode == 7) {
            checkLocation();
        }
        // Handle sleep mode result
        else if (requestCode == 14) {
            // The field can be null after the service connection dropped, so it is fetched again
            // from the application.
            if (gpsInfoService == null) gpsInfoService = SHPApplication.getInstance().getGpsInfoService();

            // Restore state from service
            gpsInfoService.setSleepMode(false);
            gpsInfoService.setAppForeground(true);
            playType = gpsInfoService.getPlayType();
            kcal = gpsInfoService.getmKcal();
            distance = gpsInfoService.getDistanceSum();
            currentSpeed = gpsInfoService.getCurrentSpeed();
            avgSpeed = gpsInfoService.getAvgSpeed();

            // Restore UI
            handlePlayType(playType);
            timeText.setText(gpsInfoService.getsTime());
            kcalText.setText(CommonUtil.toMathFloor(kcal, "#,###", "-"));
            distanceText.setText(CommonUtil.toNumFormatObject(distance, "#.#", "-"));
            speedText.setText(CommonUtil.toNumFormatObject(currentSpeed, "#.#", "-"));
            avgSpeedText.setText(CommonUtil.toNumFormatObject(avgSpeed, "#.#", "-"));

            // The polyline is redrawn only for map sessions that have already started.
            if ("O".equals(exerciseType) && !playType.equals("play_type_init")) {
                mapFragment.initPolyline();
                mapFragment.sleepLoadMap();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (gpsInfoService.getPlayType().equals("play_type_init")) {
            if (gpsInfoService.isAppTaskKilled()) {
                goToGroundActivity();
            } else {
                if (teamShpEnabled) SocketManager.getSocketManager().close();
                finish();
            }
        } else {
            showStopDialog(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("NO_SHOW_MAPVIEW", noShowMap);
        outState.putSerializable("fitnessInfoModel", exerciseItem);

        outState.putString("INPUT_FITNESS_TYPE", exerciseType);
        outState.putBoolean("INPUT_IS_METS", isMets);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        noShowMap = savedInstanceState.getBoolean("NO_SHOW_MAPVIEW");
        exerciseItem = (ExerciseListItemModel) savedInstanceState.getSerializable("fitnessInfoModel");
        exerciseType = savedInstanceState.getString("INPUT_FITNESS_TYPE");
        isMets = savedInstanceState.getBoolean("INPUT_IS_METS");

        initTitle();
        initViewMode();
        taskKilled = true;
    }

    /**
     * Finds the views and routes every control to onClick, then creates both fragments. If a
     * running service exists but no exercise item came in, the session is rebuilt from the service
     * before the title and view mode are set up.
     */
    private void initViews() {
        topLayout = findViewById(R.id.top);
        mapContainer = findViewById(R.id.mapLayout);

        sleepButton = findViewById(R.id.sleepModeBtn);
        musicButton = findViewById(R.id.exerciseMusicBtn);
        startButton = findViewById(R.id.startBtn);
        pauseButton = findViewById(R.id.pauseBtn);
        bottomLayout = findViewById(R.id.bottomLayout);

        heartIcon = findViewById(R.id.heartIcon);
        timeText = findViewById(R.id.minTime);
        kcalText = findViewById(R.id.consumedCalStatsValue);
        speedText = findViewById(R.id.speedValue);
        avgSpeedText = findViewById(R.id.avgSpeedValue);
        distanceText = findViewById(R.id.moveDistanceValue);

        expandIcon = findViewById(R.id.expandLayoutIcon);
        mapToggleButton = findViewById(R.id.switchView);
        mapToggleIcon = findViewById(R.id.switchViewIcon);

        mapToggleButton.setOnClickListener(this);
        mapToggleIcon.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        mapFragment = ActivityMapFragment.newInstance();
        bandGraphFragment = ActivityBandGraphFragment.newInstance();

        // No item in the intent but a live service means an ongoing session is being reopened.
        // Every figure is copied from the service and shown, the service is marked task-killed so
        // leaving goes to GroundActivity, and then either the stop dialog or the sleep-mode screen
        // reopens.
        if (gpsInfoService != null && exerciseItem == null) {
            isMets = gpsInfoService.isMets();
            animationTime = gpsInfoService.getmAnimationTime();
            playType = gpsInfoService.getPlayType();
            handlePlayType(playType);

            exerciseItem = gpsInfoService.getmExerciseItem();
            noShowMap = gpsInfoService.isNoShowMapViewState();
            exerciseType = gpsInfoService.getInputType();

            kcal = gpsInfoService.getmKcal();
            distance = gpsInfoService.getDistanceSum();
            currentSpeed = gpsInfoService.getCurrentSpeed();
            avgSpeed = gpsInfoService.getAvgSpeed();

            timeText.setText(gpsInfoService.getsTime());
            kcalText.setText(CommonUtil.toMathFloor(gpsInfoService.getmKcal(), "#,###", "-"));
            distanceText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getDistanceSum(), "#.#", "-"));
            speedText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getCurrentSpeed(), "#.#", "-"));
            avgSpeedText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getAvgSpeed(), "#.#", "-"));

            gpsInfoService.setAppTaskKilled(true);

            if (getIntent().getBooleanExtra("isPressStop", false)) {
                showStopDialog(true);
            } else if (gpsInfoService.getSleepMode()) {
                openSleepMode();
            }
        }

        initTitle();
        initViewMode();

        // The listener removes itself after the first layout pass, so mapHeight keeps the map's
        // first measured height for toggleMapVisibility.
        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapHeight = mapContainer.getMeasuredHeight();
                mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Zero until the first layout pass measures the map container.
     */
    private int mapHeight;

    /**
     * Called once the GPS service connects. Before a start every figure except time shows "-";
     * afterwards calories go through toMathFloor with "#,###" and the rest through
     * toNumFormatObject with "#.#".
     */
    private void updateStats() {
        timeText.setText(gpsInfoService.getsTime());
        if (gpsInfoService.getPlayType().equals("play_type_init")) {
            kcalText.setText("-");
            distanceText.setText("-");
            speedText.setText("-");
            avgSpeedText.setText("-");
        } else {
            kcalText.setText(CommonUtil.toMathFloor(gpsInfoService.getmKcal(), "#,###", "-"));
            distanceText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getDistanceSum(), "#.#", "-"));
            speedText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getCurrentSpeed(), "#.#", "-"));
            avgSpeedText.setText(CommonUtil.toNumFormatObject(gpsInfoService.getAvgSpeed(), "#.#", "-"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching to banding requires a connected band, otherwise a toast is shown and the
            // mode is unchanged; switching back to map is always allowed.
            case R.id.switchView:
                if (viewMode.equals("map")) {
                    if (PreferencesUtil.getBandConnected(context)) {
                        viewMode = "banding";
                        switchContentFragment(true);
                    } else {
                        Toast.makeText(context, getString(2131624018), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    viewMode = "map";
                    switchContentFragment(true);
                }
                break;

            case R.id.switchViewIcon:
                toggleMapVisibility();
                break;

            case R.id.sleepModeBtn:
                openSleepMode();
                break;

            case R.id.exerciseMusicBtn:
                openMusicApp();
                break;

            // First start of a non-METS session with a band connected: version "C03101" stops any
            // running band exercise, starts a new one and starts at once. Other versions first ask
            // the band whether it is already exercising; if it is, a dialog re-enables the button,
            // otherwise the band is started and the start message follows 1000 ms later. No band,
            // a resume after pause, or METS all start at once.
            case R.id.startBtn:
                if (gpsInfoService.getPlayType().equals("play_type_init") && !isMets) {
                    if (PreferencesUtil.getBandConnected(context)) {
                        if ("C03101".equals(PreferencesUtil.getBandVersion(context))) {
                            stepCounterService.getBand().stopExercise(null);
                            stepCounterService.getBand().startExercise(false);
                            settingHandler.sendEmptyMessage(2);
                            PreferencesUtil.setExerciseModeView(context, true);
                        } else {
                            stepCounterService.getBand().requestExerciseStatus(new IBandDataListener() {
                                @Override
                                public void checkExerciseMode(boolean isBandDoingExercise) {
                                    // The band's answer is handled through runOnUiThread so the
                                    // dialog and view changes run on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isBandDoingExercise) {
                                                CommonUtil.showConfirmDialog(context, getString(2131624810), new IDialogButtonListener() {
                                                    @Override
                                                    public void onLeftClick() {
                                                        startButton.setEnabled(true);
                                                    }
                                                });
                                            } else {
                                                if (teamShpEnabled) SocketManager.getSocketManager().sendData("ready", 0, 0);

                                                SHPApplication.getInstance().getBandTwoManager().setRegisterBandExerciseListener();

                                                stepCounterService.getBand().startExercise(true);
                                                // Delayed by 1000 ms after the band start; the
                                                // handler then switches to the start state.
                                                settingHandler.sendEmptyMessageDelayed(2, 1000);

                                                startButton.setVisibility(View.GONE);
                                                pauseButton.setVisibility(View.VISIBLE);
                                                bottomLayout.setVisibility(View.VISIBLE);

                                                PreferencesUtil.setExerciseModeView(context, true);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        settingHandler.sendEmptyMessage(2);
                    }
                } else {
                    settingHandler.sendEmptyMessage(2);
                }

                // sendEmptyMessage only queues message 2, so playType still holds the state before
                // this click: a paused session hears one phrase and a fresh start hears another.
                if (tts != null) {
                    if ("play_type_pause".equals(playType)) {
                        tts.speak(getString(2131624031), TextToSpeech.QUEUE_FLUSH, null, ttsUtteranceId);
                    } else {
                        tts.speak(getString(2131624021), TextToSpeech.QUEUE_FLUSH, null, ttsUtteranceId);
                    }
                }
                break;

            case R.id.pauseBtn:
                // Pause does nothing before the first start.
                if ("play_type_init".equals(playType)) return;

                if (tts != null) {
                    tts.speak(getString(2131624030), TextToSpeech.QUEUE_FLUSH, null, ttsUtteranceId);
                }

                playType = "play_type_pause";
                gpsInfoService.onExercisePauseOrStop(playType);
                break;

            case R.id.bottomLayout:
                // Tapping the bottom bar asks to end the session and save (isComplete true).
                showStopDialog(true);
                break;
        }
    }

    /**
     * Collapsed state hides the top panel and stretches the map to fill the space below a fixed
     * view; -1 is MATCH_PARENT. Expanding restores the height measured on first layout.
     */
    private void toggleMapVisibility() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            mapToggleButton.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            expandIcon.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.addRule(RelativeLayout.BELOW, 2131296522);
            mapContainer.setLayoutParams(params);

            mapToggleIcon.setImageResource(2131230807);
        } else {
            mapToggleButton.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            expandIcon.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, mapHeight);
            params.addRule(RelativeLayout.BELOW, 2131296522);
            mapContainer.setLayoutParams(params);

            mapToggleIcon.setImageResource(2131230808);
        }
    }

    /**
     * Lists activities that can view an audio content URI as "audio/mp3". With one match its
     * package is launched; with several, each package's launch intent is collected and the first
     * becomes the chooser's main intent, the rest going into EXTRA_INITIAL_INTENTS. For example,
     * three matches of which two have launch intents give a chooser with one main and one extra
     * entry. With no match a toast is shown.
     */
    private void openMusicApp() {
        List<Intent> targetIntents = new ArrayList<>();
        PackageManager mPackageManager = getPackageManager();
        Intent mIntentFilter = new Intent(Intent.ACTION_VIEW);
        mIntentFilter.setDataAndType(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"), "audio/mp3");
        List<ResolveInfo> appFilterResultList = mPackageManager.queryIntentActivities(mIntentFilter, PackageManager.GET_META_DATA);
        if (appFilterResultList.size() == 1) {
            if (appFilterResultList.get(0) != null) {
                Intent intent = mPackageManager.getLaunchIntentForPackage(appFilterResultList.get(0).activityInfo.applicationInfo.packageName);
                if (intent != null) startActivity(intent);
            }
        } else if (appFilterResultList.size() > 1) {
            for (int i = 0; i < appFilterResultList.size(); i++) {
                ActivityInfo appInfo = (ActivityInfo) appFilterResultList.get(i).activityInfo;
                Intent pkgLaunchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.applicationInfo.packageName);
                if (pkgLaunchIntent != null) targetIntents.add(pkgLaunchIntent);
            }

            if (!targetIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), getString(2131623996));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } else {
            Toast.makeText(this, getString(2131623998), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The graph fragment is always added first so later hide/show calls have it in the manager.
     * Map mode also adds the map fragment and shows whichever fragment viewMode selects; non-map
     * mode just shows the graph. commitAllowingStateLoss lets these transactions run even after
     * the state was saved.
     */
    private void switchContentFragment(boolean isMapMode) {
        if (bandGraphFragment == null) {
            bandGraphFragment = ActivityBandGraphFragment.newInstance();
        }

        if (!isFinishing() && !isDestroyed()) {
            if (!bandGraphFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentLayout, bandGraphFragment)
                        .commitAllowingStateLoss();
            }

            if (isMapMode) {
                if (!mapFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragmentLayout, mapFragment)
                            .commitAllowingStateLoss();
                }

                if (viewMode.equals("map")) {
                    mapToggleIcon.setVisibility(View.VISIBLE);

                    if (PreferencesUtil.getBandConnected(context)) {
                        mapToggleButton.setBackground(ContextCompat.getDrawable(context, 2131230984));
                    } else {
                        mapToggleButton.setBackground(ContextCompat.getDrawable(context, 2131230806));
                    }

                    getSupportFragmentManager().beginTransaction()
                            .hide(bandGraphFragment)
                            .show(mapFragment)
                            .commitAllowingStateLoss();
                } else {
                    mapToggleIcon.setVisibility(View.GONE);
                    mapToggleButton.setBackground(ContextCompat.getDrawable(this, 2131230983));

                    getSupportFragmentManager().beginTransaction()
                            .hide(mapFragment)
                            .show(bandGraphFragment)
                            .commitAllowingStateLoss();
                }
            } else {
                mapToggleIcon.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .show(bandGraphFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The time sleep mode began is stored on the service first; result code 14 brings control back
     * to onActivityResult, which restores the screen.
     */
    private void openSleepMode() {
        long moveSleepTime = System.currentTimeMillis();
        gpsInfoService.setMoveSleepTime(moveSleepTime);

        Intent intent = new Intent(this, ActivitySleepModeActivity.class);
        intent.putExtra("NO_SHOW_MAPVIEW", noShowMap);
        intent.putExtra("INPUT_EXERCISE_TYPE", exerciseType);
        intent.putExtra("fitnessInfoModel", exerciseItem);
        startActivityForResult(intent, 14);
    }

    /**
     * Start shows pause and runs the heart animation, pause shows start and stops it, and stop or
     * "background" opens the save dialog. Any other value, including play_type_init, changes
     * nothing.
     */
    private void handlePlayType(String type) {
        switch (type) {
            case "play_type_start":
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (!animator.isStarted()) startAnimation();
                break;

            case "play_type_pause":
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (animator.isStarted()) pauseAnimation();
                break;

            case "play_type_stop":
            case "background":
                showStopDialog(true);
                break;
        }
    }

    /**
     * Dismisses any earlier dialog so only one is ever shown. isComplete true builds the
     * end-and-save dialog; false builds the end-without-saving dialog used by back.
     */
    private void showStopDialog(boolean isComplete) {
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (isComplete) {
            dialog = new CommonDialog(
                    this,
                    getString(2131624250),
                    getString(2131624252),
                    getString(2131623989),
                    new IDialogButtonListener() {
                        @Override
                        public void onRightClick() {
                            // stopExerciseAndSave runs first, then one path is chosen. A service
                            // flagged sendServer by an earlier failed save resends the service's
                            // save model; METS saves straight away; a connected band is asked to
                            // stop and answers through gpsInfoListener.stopExerciseFromBand;
                            // otherwise it saves straight away.
                            stopExerciseAndSave();

                            DeLog.band(
                                    "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                            DeLog.band("isMets = " + gpsInfoService.isMets());
                            DeLog.band(
                                    "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                            if (gpsInfoService.isSendServer()) {
                                requestManager.sendRequest(context, gpsInfoService.getExerciseSaveModel(), saveResultListener);
                                return;
                            }

                            if (gpsInfoService.isMets()) {
                                saveBandExercise();
                                return;
                            }

                            if (PreferencesUtil.getBandConnected(context)) {
                                stepCounterService.getBand().stopExercise(gpsInfoListener);
                                return;
                            }

                            saveBandExercise();
                        }
                    });
        } else {
            dialog = new CommonDialog(
                    this,
                    getString(2131624250),
                    getString(2131624252),
                    getString(2131623969),
                    new IDialogButtonListener() {
                        @Override
                        public void onRightClick() {
                            // Ends without saving. Version "C03101" stops the band exercise
                            // whenever a band is connected; other versions stop it only for
                            // non-METS sessions. It then leaves to GroundActivity or finishes, and
                            // both paths stop the GPS service.
                            if (teamShpEnabled) SocketManager.getSocketManager().close();

                            playType = "play_type_stop";
                            gpsInfoService.setAppForeground(true);
                            pauseAnimation();
                            gpsInfoService.onExercisePauseOrStop(playType);

                            DeLog.band("Back버튼 운동종료");
                            DeLog.band(
                                    "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                            DeLog.band("isMets = " + gpsInfoService.isMets());
                            DeLog.band(
                                    "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");

                            if ("C03101".equals(PreferencesUtil.getBandVersion(context))) {
                                if (PreferencesUtil.getBandConnected(context)) {
                                    stepCounterService.getBand().stopExercise(null);
                                }
                            } else {
                                if (!gpsInfoService.isMets() && PreferencesUtil.getBandConnected(context)) {
                                    stepCounterService.getBand().stopExercise(null);
                                }
                            }

                            if (gpsInfoService.isAppTaskKilled()) {
                                goToGroundActivity();
                            } else {
                                finish();
                            }
                        }
                    });
        }

        // Shown only while the activity is alive and the dialog is not already visible.
        if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) dialog.show();
    }

    /**
     * The end time stored here is read later by saveBandExercise and by the GPS-point query for
     * the summary. The progress dialog stays up until an HTTP listener dismisses it, and band
     * version "C03102" drops its exercise listener.
     */
    private void stopExerciseAndSave() {
        playType = "play_type_stop";
        gpsInfoService.setAppForeground(true);
        pauseAnimation();
        PreferencesUtil.setExerciseEndTime(context, System.currentTimeMillis());
        gpsInfoService.onExercisePauseOrStop(playType);

        if (!isFinishing() && !isDestroyed() && !progressDialog.isShowing()) progressDialog.show();

        if ("C03102".equals(PreferencesUtil.getBandVersion(context))) {
            SHPApplication.getInstance().getBandTwoManager().setUnRegisterBandExerciseListener();
        }
    }

    /**
     * Runs on the UI thread because the band path can reach it from another thread. A save is sent
     * only when total time divided by 60 is at least 2 and the calorie is non-zero. For example,
     * 150 gives 2.5, so a save model with a rounded minute count is built; 119 gives 1.98 and
     * falls through to the shoes request, which shows a summary without saving.
     */
    private void saveBandExercise() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreferencesUtil.setExerciseModeView(context, false);

                double calorie = CommonUtil.getExerciseCalorie(context, false,
                        exerciseItem, PreferencesUtil.getExerciseStartTime(context));

                if ((gpsInfoService.getTotalTime() / 60.0) >= 2 && calorie != 0.0) {
                    int exerciseMinute = CommonUtil.toMathRoundInt(gpsInfoService.getTotalTime() / 60.0);
                    long endTime = PreferencesUtil.getExerciseEndTime(context);

                    BandSaveModel bandData = new BandSaveModel();
                    bandData.moveDistance = CommonUtil.toDoubleDotOne(distance);
                    bandData.avgSpeed = CommonUtil.toDoubleDotOne(avgSpeed);
                    bandData.exerciseId = exerciseItem.exrcsId;
                    bandData.calory = CommonUtil.toMathRoundInt(calorie);
                    bandData.exerciseMinute = exerciseMinute;
                    bandData.startDateTime = CommonUtil.format(PreferencesUtil.getExerciseStartTime(context), "yyyyMMddHHmmss");
                    bandData.endDateTime = CommonUtil.format(endTime, "yyyyMMddHHmmss");

                    List<BandSaveModel> dataList = new ArrayList<>();
                    dataList.add(bandData);
                    saveModel = new ActivityExerciseSaveModel(dataList);

                    sendSaveRequest(saveModel);
                } else {
                    sendShoesRequest();
                }
            }
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing GroundActivity to the front and removes the
     * screens above it; finish then also stops the GPS service.
     */
    private void goToGroundActivity() {
        Intent intent = new Intent(this, GroundActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Posted to the UI thread, since it can be reached from band callbacks.
     */
    private void sendShoesRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestManager.sendRequest(context, new ShoesBasicModel(), shoesListener);
            }
        });
    }

    /**
     * Stores the current play position here and on the service, so a later start, or a reopened
     * screen reading getmAnimationTime, resumes from the same point.
     */
    private void pauseAnimation() {
        if (animator != null) {
            animationTime = animator.getCurrentPlayTime();
            gpsInfoService.setmAnimationTime(animationTime);
            animator.cancel();
        }
    }

    /**
     * Retargets the animator to the heart icon and seeks to the saved position before starting.
     */
    private void startAnimation() {
        if (animator != null) {
            animator.setTarget(heartIcon);
            animator.setCurrentPlayTime(animationTime);
            animator.start();
        }
    }

    /**
     * Turns band connection states into handler messages 0 and 1, so the toggle background is
     * updated on the handler's thread. Other states are only logged.
     */
    private IStepCountListener stepCountListener = new IStepCountListener() {
        @Override
        public void onConnected(String state, String macAddress, String firmwareVersion) {
            DeLog.d(TAG, "운동화면 connectionState = " + state);
            switch (state) {
                case "CONNECTED":
                    settingHandler.sendEmptyMessage(0);
                    break;
                case "DISCONNECTED":
                    settingHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Publishes the bound service on the application so a later onCreate can reuse it, and
     * registers the band listener with the stored band version.
     */
    private final ServiceConnection stepServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            StepCounterService.LocalBinder binder = (StepCounterService.LocalBinder) service;
            stepCounterService = binder.getService();

            SHPApplication.getInstance().setStepCounterService(stepCounterService);
            stepCounterService.setStepCountListener(PreferencesUtil.getBandVersion(context), stepCountListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            stepCounterService = null;
        }
    };

    /**
     * Starts the service only when it is not already running; from Android O onward it must be
     * started as a foreground service.
     */
    private void startGpsService() {
        if (!CommonUtil.isServiceRunning(context, GpsInfoService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(gpsIntent);
            } else {
                startService(gpsIntent);
            }
        }
    }

    /**
     * Clearing the application's reference means a later onCreate finds no running service and
     * starts a fresh session instead of restoring.
     */
    private void stopGpsService() {
        if (CommonUtil.isServiceRunning(context, GpsInfoService.class)) {
            stopService(gpsIntent);
            SHPApplication.getInstance().setGpsInfoService(null);
        }
    }

    /**
     * Service callbacks. Fields are written directly, and view updates are posted with
     * runOnUiThread.
     */
    private IGpsInfoListener gpsInfoListener = new IGpsInfoListener() {
        @Override
        public void getLocation(Location location, String type, double distance, double currentSpeed, double avgSpeed, boolean isLocation, long time) {
            // Figures are stored only for real location fixes and shown only while started; map
            // sessions still forward every event to the map fragment.
            if (isLocation) {
                ActivityExerciseInputDetailActivity.this.distance = distance;
                ActivityExerciseInputDetailActivity.this.currentSpeed = currentSpeed;
                ActivityExerciseInputDetailActivity.this.avgSpeed = avgSpeed;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("play_type_start".equals(type)) {
                            distanceText.setText(CommonUtil.toNumFormatObject(ActivityExerciseInputDetailActivity.this.distance, "#.#", "-"));
                            speedText.setText(CommonUtil.toNumFormatObject(ActivityExerciseInputDetailActivity.this.currentSpeed, "#.#", "-"));
                            avgSpeedText.setText(CommonUtil.toNumFormatObject(ActivityExerciseInputDetailActivity.this.avgSpeed, "#.#", "-"));
                        }
                    }
                });
            }

            if ("O".equals(exerciseType)) {
                mapFragment.getGpsInfoListener().getLocation(location, type, isLocation, time);
            }
        }

        @Override
        public void getPlayType(String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePlayType(type);
                }
            });
        }

        @Override
        public void getTime(String time) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(time);
                }
            });
        }

        @Override
        public void getKcal(double kcal, int time) {
            ActivityExerciseInputDetailActivity.this.kcal = kcal;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PreferencesUtil.getIsVoiceGuideSetting(context)) {
                        ExerciseVoiceAlarmModel model = CommonUtil.getExerciseVoiceAlarm(context);
                        if (!PreferencesUtil.getIsVoiceGuideSetting(ActivityExerciseInputDetailActivity.this))
                            return;

                        int interval = model.exerciseGuideInterval;
                        if (interval != 0 && time != 0 && time % interval == 0) {
                            speakExerciseProgress(time / 60);
                        }
                    }
                    kcalText.setText(CommonUtil.toMathFloor(ActivityExerciseInputDetailActivity.this.kcal, "#,###", "-"));
                }
            });
        }

        @Override
        public void getHrmData(Map<String, Object> hrData) {
            if (bandGraphFragment != null) {
                bandGraphFragment.updateGraph(gpsInfoService.getHeartRateDataList());
            }
        }

        @Override
        public void stopExerciseFromBand(ActivityExerciseSaveModel model) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopExerciseAndSave();
                    saveModel = model;
                    if (saveModel != null) {
                        sendSaveRequest(saveModel);
                    } else {
                        sendShoesRequest();
                    }
                }
            });
        }
    };

    /**
     * Used when nothing is saved on the server. A local-data reply triggers a fresh request; a
     * server reply builds the summary result locally from the fields, heart-rate stats and shoes
     * info, then opens the summary with the fourth ExerciseModel argument true, whereas the save
     * path passes false.
     */
    private final IHTTPListener shoesListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object response, boolean isLocalData) {
            if (!isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isLocalData) {
                requestManager.sendRequest(context, new ShoesBasicModel(), shoesListener);
            } else {
                ShoesBasicModel.RS shoesModel = (ShoesBasicModel.RS) response;
                ActivityExerciseSaveModel.RS.ExerciseDetailData details = new ActivityExerciseSaveModel.RS.ExerciseDetailData();
                saveResult = new ActivityExerciseSaveModel.RS();

                details.exerciseName = exerciseName;
                details.startDateTime = CommonUtil.format(PreferencesUtil.getExerciseStartTime(context), "yyyyMMddHHmmss");
                details.ioType = exerciseType;
                details.exerciseId = exerciseItem.exrcsId;
                details.exrcsClsFn = exerciseItem.exrcsClsFn;
                // Calories count as zero when the shown text equals one string resource; otherwise
                // the stored kcal is rounded.
                details.calory = getResources().getString(2131624356).equals(kcalText.getText().toString()) ? 0 : CommonUtil.toMathRoundInt(kcal);
                // Each call walks the graph fragment's list once; an empty or null list gives 0.
                details.heartrateMin = heartRateStat(bandGraphFragment.getHeartRateDataList(), 0);
                details.heartrateMax = heartRateStat(bandGraphFragment.getHeartRateDataList(), 1);
                details.heartrateAvg = heartRateStat(bandGraphFragment.getHeartRateDataList(), 2);
                details.moveDistance = CommonUtil.toDoubleDotOne(distance);
                details.avgSpeed = CommonUtil.toDoubleDotOne(avgSpeed);
                details.exerciseMinute = CommonUtil.toMathRoundInt(gpsInfoService.getTotalTime() / 60.0);

                saveResult.exerciseDetailData = details;
                saveResult.shoesInfo = shoesModel.shoesInfo;

                Intent intent = new Intent(context, ActivityExerciseSummaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                // GPS points are read from the database between the stored start and end times, so
                // setExerciseEndTime must run before this.
                intent.putExtra("ACTIVITY_SAVE_MODEL_INTENT", new ExerciseModel(
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMaxSpeed()),
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMinSpeed()),
                        gpsInfoService.isAppTaskKilled(),
                        true,
                        noShowMap,
                        bandGraphFragment.getHeartRateDataList(),
                        gpsInfoService.getTimeList(),
                        SHPApplication.getInstance().getDB().getGPSInfo(
                                PreferencesUtil.getExerciseStartTime(context),
                                PreferencesUtil.getExerciseEndTime(context)),
                        saveResult));

                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFail(String rt, String rtMsg, Object recoveryObject) {
            if (!isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if ("9002".equals(rt) || "9003".equals(rt)) {
                CommonUtil.showConfirmDialog(context, getResources().getString(2131624232), new IDialogButtonListener() {
                    @Override
                    public void onLeftClick() {
                        CommonUtil.clearAppData(context);
                    }
                });
            } else {
                playType = "play_type_pause";
                gpsInfoService.onExercisePauseOrStop(playType);
                CommonUtil.showFailDialog(context, rt, null);
            }
        }
    };

    /**
     * A local-data reply resends saveModel. A server reply marks the band raw data from the start
     * time with status "E", then opens the summary with the server's result.
     */
    private final IHTTPListener saveResultListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object response, boolean isLocalData) {
            if (!isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isLocalData) {
                requestManager.sendRequest(context, saveModel, saveResultListener);
            } else {
                SHPApplication.getInstance().getDB().getBand().updateBandRawDataSendStatus(PreferencesUtil.getExerciseStartTime(context), "E");

                saveResult = (ActivityExerciseSaveModel.RS) response;

                Intent intent = new Intent(context, ActivityExerciseSummaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("ACTIVITY_SAVE_MODEL_INTENT", new ExerciseModel(
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMaxSpeed()),
                        CommonUtil.toDoubleDotOne(gpsInfoService.getMinSpeed()),
                        gpsInfoService.isAppTaskKilled(),
                        false,
                        noShowMap,
                        bandGraphFragment.getHeartRateDataList(),
                        gpsInfoService.getTimeList(),
                        SHPApplication.getInstance().getDB().getGPSInfo(
                                PreferencesUtil.getExerciseStartTime(context),
                                PreferencesUtil.getExerciseEndTime(context)),
                        saveResult));

                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFail(String rt, String rtMsg, Object recoveryObject) {
            // Flags the service so the next save attempt resends the service's save model instead
            // of rebuilding it.
            gpsInfoService.setSendServer(true);

            if (!isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if ("9002".equals(rt) || "9003".equals(rt)) {
                CommonUtil.showConfirmDialog(context, getResources().getString(2131624232), new IDialogButtonListener() {
                    @Override
                    public void onLeftClick() {
                        CommonUtil.clearAppData(context);
                    }
                });
            } else {
                playType = "play_type_pause";
                gpsInfoService.onExercisePauseOrStop(playType);
                CommonUtil.showFailDialog(context, rt, null);
            }
        }
    };

    /**
     * The binder receives the item and type so the service can set itself up for this session,
     * then every screen setting is pushed to it. taskKilled is passed on once and cleared, and the
     * graph and stats are refreshed from the service.
     */
    private final ServiceConnection gpsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GpsInfoService.LocalBinder binder = (GpsInfoService.LocalBinder) service;
            gpsInfoService = binder.getService(exerciseItem, exerciseType);

            SHPApplication.getInstance().setGpsInfoService(gpsInfoService);
            gpsInfoService.setGpsInfoListener(gpsInfoListener);
            gpsInfoService.setSleepMode(false);
            gpsInfoService.setAppForeground(true);
            gpsInfoService.setNoShowMapViewState(noShowMap);
            gpsInfoService.setInputType(exerciseType);
            gpsInfoService.setMets(isMets);

            if (taskKilled) {
                gpsInfoService.setAppTaskKilled(true);
                taskKilled = false;
            }

            if (bandGraphFragment != null) {
                bandGraphFragment.updateGraph(gpsInfoService.getHeartRateDataList());
            }

            updateStats();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpsInfoService = null;
        }
    };

    @Override
    public void activateGPS(String type, Location location, long time) {
        if (type.equals("play_type_start")) {
            lastLocation = location;
            lastLocationTime = time;
            startButton.setEnabled(true);
            sleepButton.setEnabled(true);
        }
    }

    private void sendSaveRequest(ActivityExerciseSaveModel model) {
        requestManager.sendRequest(context, model, saveResultListener);
    }

    // mode 0 = minimum, 1 = maximum, otherwise the rounded average of the "HRM" values.
    private static int heartRateStat(List<? extends Map<String, ?>> list, int mode) {
        if (list == null || list.isEmpty()) return 0;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        long sum = 0;
        for (Map<String, ?> item : list) {
            // Every entry must hold a non-null Integer under "HRM" for this cast to unbox.
            int hr = (int) item.get("HRM");
            min = Math.min(min, hr);
            max = Math.max(max, hr);
            sum += hr;
        }
        return mode == 0 ? min : mode == 1 ? max : CommonUtil.toMathRoundInt(sum / (double) list.size());
    }

    /**
     * Set when the update-required dialog was shown, so the next onResume finishes.
     */
    private boolean gmsErrorShown;

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.ERROR) {
            tts.setLanguage(Locale.KOREAN);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void speakExerciseProgress(int minutes) {
        if (tts == null) return;

        tts.speak(getString(2131624033), TextToSpeech.QUEUE_FLUSH, null, ttsUtteranceId);

        ExerciseVoiceAlarmModel alarmModel = CommonUtil.getExerciseVoiceAlarm(context);
        if (!PreferencesUtil.getIsVoiceGuideSetting(this)) return;

        if (alarmModel.exerciseTime) {
            if (minutes >= 60) {
                tts.speak(String.format(CommonUtil.getLocale(),
                        getString(2131624028),
                        minutes / 60,
                        minutes % 60),
                        TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
            } else {
                tts.speak(String.format(getString(2131624027), minutes),
                        TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
            }
        }

        if (alarmModel.consumedCalorie) {
            tts.speak(String.format(getString(2131624023), (int) kcal),
                    TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
        }

        if ("O".equals(exerciseType)) {
            if (alarmModel.exerciseDistance) {
                tts.speak(String.format(getString(2131624025), distance),
                        TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
            }

            if (alarmModel.exerciseSpeed) {
                tts.speak(String.format(getString(2131624026), avgSpeed),
                        TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
            }

            if (alarmModel.currentSpeed) {
                tts.speak(String.format(getString(2131624024), currentSpeed),
                        TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
            }
        }

        tts.speak(getString(2131624032), TextToSpeech.QUEUE_ADD, null, ttsUtteranceId);
    }

    @Override
    public void finish() {
        stopGpsService();
        SHPApplication.getInstance().getBandTwoManager().setTeamSHP(false);
        super.finish();
    }

    @Override
    public void onConnectionStateChange(int state) {
        if (socketProgressDialog != null) {
            if (socketProgressDialog.isShowing()) {
                socketProgressDialog.dismiss();
            }
        }

        switch (state) {
            case 2:
                Toast.makeText(this, "Team SHP 연결성공", Toast.LENGTH_SHORT).show();
                break;
            case 0:
            case 11:
                CommonUtil.showFailTwoBtnDialog(
                        this,
                        "연결에 실패했습니다. \n재연결하시겠습니까",
                        "재연결",
                        new IDialogButtonListener() {
                            @Override
                            public void onLeftClick() {
                                super.onLeftClick();
                                onBackPressed();
                            }

                            @Override
                            public void onRightClick() {
                                super.onRightClick();
                                connectTeamSocket();
                            }
                        }
                );
                break;
        }
    }

    /**
     * Raises the flag used by start and back, tells the band manager, and opens the socket with
     * this activity as its callback. A new progress dialog is shown on each call and closed by
     * onConnectionStateChange.
     */
    private void connectTeamSocket() {
        teamShpEnabled = true;
        SHPApplication.getInstance().getBandTwoManager().setTeamSHP(teamShpEnabled);
        SocketManager.getSocketManager(this).createSocket(ActivityExerciseInputDetailActivity.this);
        socketProgressDialog = new GXProgressDialog(this);
        socketProgressDialog.show();
    }

    @Override
    public void onResponse(GXSocketData data) {

    }
}
