/*
 * Shows the summary of a finished workout from an ExerciseModel passed in the intent extra
 * "ACTIVITY_SAVE_MODEL_INTENT". loadExerciseData copies that model into fields, and initViews
 * reads those fields to fill the text, heart rate chart, zone bar and shoe sections. When the map
 * section is shown, initViews creates two map views. Each map's ready callback replays the same
 * GPS record list: the start map draws the route and builds the speed curve, the end map draws the
 * route again, and each map moves the other's camera to match its own when it stops. If voice
 * guidance is on, a TextToSpeech engine reads the summary once it has started. The share button
 * swaps the visible map for a snapshot image while the share dialog is open. Saving a walking
 * workout that has shoe info asks for a distance and sends it to the server before finishing.
 */
package care.shp.services.dashboard.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.CustomSpeedCurveGraphView;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonPickerDialog;
import care.shp.dialog.ShareDialog;
import care.shp.interfaces.IEditTextListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.data.ExerciseModel;
import care.shp.model.data.ExerciseVoiceAlarmModel;
import care.shp.model.data.RealExerciseGPSModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.model.server.ActivityExerciseShoesSaveModel;
import care.shp.services.dashboard.activity.customview.CustomHeartRateBarView;
import care.shp.services.dashboard.activity.customview.CustomHeartRateChartView;
import care.shp.services.dashboard.activity.customview.GoogleMapView;
import care.shp.services.dashboard.activity.teamshp.SocketManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityExerciseSummaryActivity extends BaseActivity implements TextToSpeech.OnInitListener, View.OnClickListener {
    /**
     * Set to this activity first thing in onCreate, because every later step uses it as its
     * Context.
     */
    private Context activityContext;

    private String currentUtteranceId;      // TTS 요약 발화 시 사용할 발화 ID
    private TextToSpeech tts;

    /**
     * Both stay null when the intent has no model extra; initViews checks both before filling the
     * summary, and speakSummary checks exerciseData before speaking.
     */
    private ActivityExerciseSaveModel.RS exerciseData;
    private ActivityExerciseSaveModel.RS.ExerciseDetailData exerciseDetailData;

    private ScrollView mainScrollView;
    /**
     * The code treats mapContainer's visibility as the switch between the two maps: when it is
     * visible, sharing and restoring act on the end map; otherwise they act on the start map.
     */
    private FrameLayout startMapContainer, endMapContainer, mapContainer;
    private ImageView startMapImageView, endMapImageView;
    private GoogleMapView startMapView, endMapView;
    private GoogleMap startGoogleMap, endGoogleMap;
    /**
     * Each map-ready callback resets these to null. After that they are set only by pause records,
     * and create*Polyline then seeds the next polyline with them, so a segment drawn after a pause
     * begins at the pause point.
     */
    private LatLng startLatLng, endLatLng;
    /**
     * Hold the marker added most recently; the extend and set-location methods add a default
     * marker only while these are still null.
     */
    private Marker startMarker, endMarker;
    /**
     * A new options object is created at map-ready time and again at each pause record, so the
     * points between two pauses form one polyline; points accumulate in the object as the route is
     * replayed.
     */
    private PolylineOptions startPolylineOptions, endPolylineOptions;

    private String exerciseName, exerciseStartDateTime;
    private String ioType;
    /**
     * The two speeds come straight from the model; maxSpeed also sets the top of the speed curve
     * graph.
     */
    private double maxSpeed;
    private double minSpeed;
    /**
     * initViews swaps a null or empty list for an empty one, but only after the chart has already
     * been given the original reference.
     */
    private List<Map<String, Object>> heartRateGraphDataList;
    private List<String> timeList;

    /**
     * isNoSave stops the shoe distance dialog; isNoShowMapView hides the map section, skips map
     * sharing and leaves speed and distance out of the spoken summary.
     */
    private boolean isNoSave, isNoShowMapView;

    /**
     * Set from the number typed in the distance dialog just before it is sent to the server.
     */
    private double newStartDistance;

    /**
     * 앱이 종료되었던 경우 메인화면으로 이동하기 위한 플래그
     */
    private boolean isAppTaskKilled;
    /**
     * 구글 맵의 위치정보 리스트
     */
    private List<RealExerciseGPSModel> exerciseGPSModelList;

    /**
     * The steps must run in this order: data is loaded before initViews, because initViews reads
     * the loaded fields. The TTS engine gets this activity as its init listener, so onInit later
     * calls speakSummary, which also reads those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_summary);

        activityContext = this;

        // When voice guidance is off, tts stays null, so speakSummary returns at once and
        // onDestroy skips the engine shutdown.
        if (PreferencesUtil.getIsVoiceGuideSetting(activityContext)) {

            // TTS 초기화
            tts = new TextToSpeech(activityContext, this);

            // Every utterance queued by speakSummary uses this one ID, which comes from the
            // activity's hash code.
            currentUtteranceId = String.valueOf(this.hashCode());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }

        // 데이터 로드
        if (getIntent().getSerializableExtra("ACTIVITY_SAVE_MODEL_INTENT") != null)
            loadExerciseData();

        // If the intent had no model extra, the data fields are still null here, and initViews
        // shows only the bare layout and the map section state.
        initActionBar(false, getString(R.string.activity_summary_title));
        // The left action bar button goes through onBackPressed, so both ways out end in
        // finishWithResult.
        customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
            @Override
            public void onClick() {
                ActivityExerciseSummaryActivity.this.onBackPressed();
            }
        });
        initViews(savedInstanceState);
    }
    
    /**
     * Map views exist only when initViews showed the map section, so each forward is guarded by a
     * null check.
     */
    @Override    
    protected void onSaveInstanceState(Bundle savedInstanceState) {    
        super.onSaveInstanceState(savedInstanceState);    
        if (startMapView != null) {    
            startMapView.onSaveInstanceState(savedInstanceState);    
        }
        if (endMapView != null) {    
            endMapView.onSaveInstanceState(savedInstanceState);    
        }
    }    
        
    @Override    
    public void onLowMemory() {    
        super.onLowMemory();    
        if (startMapView != null) {    
            startMapView.onLowMemory();    
        }
        if (endMapView != null) {    
            endMapView.onLowMemory();    
        }
    }

    /**
     * restoreMapVisibility puts the live map back in place of a snapshot image that was left
     * showing when the activity went to the background, for example while the share target was
     * open.
     */
    @Override    
    protected void onResume() {    
        super.onResume();    
        if (startMapView != null) {    
            startMapView.onResume();
            restoreMapVisibility();
        }
        if (endMapView != null) {    
            endMapView.onResume();    
        }
    }    
        
    /**
     * Map views are paused before the activity's own onPause runs; onResume does the opposite
     * order.
     */
    @Override    
    protected void onPause() {    
        if (startMapView != null) {    
            startMapView.onPause();    
        }
        if (endMapView != null) {    
            endMapView.onPause();    
        }
        super.onPause();    
    }

    /**
     * Back always finishes with RESULT_OK. If the app task had been killed, finishWithResult first
     * relaunches GroundActivity.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(isAppTaskKilled);
    }

    /**
     * The engine is stopped before shutdown so queued speech is dropped. Snapshot bitmaps are then
     * recycled; recycleDrawable skips null, so image views that never got a snapshot are fine.
     */
    @Override
    protected void onDestroy() {

        // TTS 사용 종료
        if (tts != null) {

            tts.stop();
            tts.shutdown();
        }

        if (startMapView != null) {
            startMapView.onDestroy();
        }
        if (endMapView != null) {
            endMapView.onDestroy();
        }

        recycleDrawable(startMapImageView.getDrawable());
        recycleDrawable(endMapImageView.getDrawable());

        super.onDestroy();
    }

    /**
     * Unpacks the intent model into fields. It assumes the extra holds an ExerciseModel whose
     * activityExerciseData and exerciseDetailData are set.
     */
    private void loadExerciseData() {
        ExerciseModel exerciseModel = (ExerciseModel) getIntent().getSerializableExtra("ACTIVITY_SAVE_MODEL_INTENT");
        exerciseData = exerciseModel.activityExerciseData;
        exerciseDetailData = exerciseData.exerciseDetailData;
        isNoSave = exerciseModel.isNoSave;
        isNoShowMapView = exerciseModel.isNoShowMapView;
        isAppTaskKilled = exerciseModel.isAppTaskKilled;
        // Newlines are removed because handleSaveAction compares this name with the walking string
        // resource.
        exerciseName = exerciseDetailData.exerciseName.replace("\n", "");
        // startDateTime is read as a 14-digit year-to-second value and reformatted into the header
        // text with the pattern given here.
        exerciseStartDateTime = CommonUtil.format(CommonUtil.parse(exerciseDetailData.startDateTime, "yyyyMMddHHmmss"), "yyyy\ub144 MM\uc6d4 dd\uc77c HH\uc2dc mm\ubd84 \uc2dc\uc791");
        ioType = exerciseDetailData.ioType;
        maxSpeed = exerciseModel.maxSpeed;
        minSpeed = exerciseModel.minSpeed;
        heartRateGraphDataList = exerciseModel.heartRateDataList;
        timeList = exerciseModel.timeList;
        exerciseGPSModelList = exerciseModel.exerciseGPSModelList;

        // While the team socket manager exists and is running, the same summary is also sent
        // through it.
        if (SocketManager.getSocketManager() != null && SocketManager.getSocketManager().isRun()) {
            SocketManager.getSocketManager().sendSummary(exerciseModel, exerciseDetailData);
        }
    }

    /**
     * Looks up every view, fills the summary only when both data objects are loaded, then shows or
     * hides the map section based on ioType and isNoShowMapView.
     */
    private void initViews(Bundle savedInstanceState) {
        LinearLayout buffLayout = findViewById(R.id.buff_layout);
        // The buff section is always hidden on this screen.
        buffLayout.setVisibility(View.GONE);
        // Header Section
        LinearLayout labelLayout = findViewById(R.id.label_layout);
        TextView exerciseNameTextView = findViewById(R.id.exercise_name_tv);
        TextView exerciseStartDateTimeTextView = findViewById(R.id.exercise_datetime_tv);

        // Map Container Section
        startMapContainer = findViewById(R.id.start_map_fl);
        endMapContainer = findViewById(R.id.end_map_fl);
        mapContainer = findViewById(R.id.map_container_fl);

        // Main Summary Section
        mainScrollView = findViewById(R.id.summary_scrollView);
        LinearLayout summaryContainerLayout = findViewById(R.id.summary_container_layout);

        // Map Buttons Section
        LinearLayout googleMapLayout = findViewById(R.id.google_map_layout);
        LinearLayout naverMapLayout = findViewById(R.id.naver_map_layout);
        startMapImageView = findViewById(R.id.start_map_iv);
        endMapImageView = findViewById(R.id.end_map_iv);

        // Training Result Section
        TextView commentTextView = findViewById(R.id.comment_tv);

        // This is the share button; onClick decides whether a map snapshot is included.
        LinearLayout workoutRecordButton = findViewById(R.id.workout_record_button);
        workoutRecordButton.setOnClickListener(this);

        LinearLayout workoutTimeLayout = findViewById(R.id.workout_time_layout);
        TextView workoutHourTextView = findViewById(R.id.workout_hour_tv);
        TextView workoutMinuteTextView = findViewById(R.id.workout_minute_tv);

        TextView caloryTextView = findViewById(R.id.calory_tv);

        TextView avgHeartRateTextView = findViewById(R.id.avg_bpm_tv);
        TextView maxHeartRateTextView = findViewById(R.id.max_bpm_tv);

        LinearLayout fatBurnTimeTextView = findViewById(R.id.fatBurn_time_layout);
        TextView fatBurnHourTextView = findViewById(R.id.fatBurn_hour_tv);
        TextView fatBurnMinuteTextView = findViewById(R.id.fatBurn_minute_tv);

        LinearLayout muscularStrengthTimeTextView = findViewById(R.id.muscularStrength_time_layout);
        TextView muscularStrengthHourTextView = findViewById(R.id.muscularStrength_hour_tv);
        TextView muscularStrengthMinuteTextView = findViewById(R.id.muscularStrength_minute_tv);

        // Map Summary Section
        LinearLayout mapSpecContainer = findViewById(R.id.map_spec_layout);
        View mapDivider = findViewById(R.id.map_divider);

        TextView avgSpeedTextView = findViewById(R.id.avg_speed_tv);
        TextView distanceTextView = findViewById(R.id.distance_tv);

        TextView howToManageHeartRateTextView = findViewById(R.id.how_to_manage_heartrate);
        howToManageHeartRateTextView.setOnClickListener(this);

        TextView minHeartRateTextView = findViewById(R.id.min_bpm_tv);
        TextView avgHeartRateSpecTextView = findViewById(R.id.avg_bpm_spec_tv);
        TextView maxHeartRateSpecTextView = findViewById(R.id.max_bpm_spec_tv);

        LinearLayout mapButtonContainer = findViewById(R.id.map_button_container_layout);

        TextView maxSpeedTextView = findViewById(R.id.max_speed_tv);
        TextView minSpeedTextView = findViewById(R.id.min_speed_tv);
        TextView avgSpeedSpecTextView = findViewById(R.id.avg_speed_spec_tv);

        CustomHeartRateChartView customHeartRateChartView = findViewById(R.id.custom_heart_rate_chart);
        CustomHeartRateBarView customHeartRateBarView = findViewById(R.id.custom_heart_rate_bar);

        speedCurveContainer = findViewById(R.id.speed_curve_fl);

        LinearLayout shoesInfoLayout = findViewById(R.id.shoes_info_layout);
        TextView brandNameTextView = findViewById(R.id.brand_name_tv);
        TextView shoesName = findViewById(R.id.shoes_name_tv);
        TextView limitKm = findViewById(R.id.limit_km_tv);
        TextView usedKm = findViewById(R.id.used_km_tv);
        LinearLayout emptyShoesLayout = findViewById(R.id.empty_shoes_layout);

        // Save Button
        Button saveButton = findViewById(R.id.save_bt);
        saveButton.setOnClickListener(this);

        // Without data every text view keeps its layout default, but the map section below is
        // still set up.
        if (exerciseData != null && exerciseDetailData != null) {

            // 운동종류 아이콘 표시
            if (TextUtils.isEmpty(exerciseDetailData.labelTyp)) {
                labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_activity));
            } else {
                switch (exerciseDetailData.labelTyp) {
                    // 일상활동
                    case "Activity":
                        labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_activity));
                        break;
                    // 유연성 운동
                    case "Mobility":
                        labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_mobility));
                        break;
                    // 근력 운동
                    case "Strength":
                        labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_strength));
                        break;
                    // 유산소 운동
                    case "Fitness":
                        labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_fitness));
                        break;
                    default:
                        labelLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.img_healthlog_icon_activity));
                        break;
                }
            }

            // Header Section
            exerciseNameTextView.setText(exerciseName);
            exerciseStartDateTimeTextView.setText(exerciseStartDateTime);

            // 총 운동시간(분)을 받아옴
            int workoutMinute = exerciseDetailData.exerciseMinute;

            // 60분 이상이면 시간(시)과 분으로 나누어 표현
            if (workoutMinute >= 60) {
                // For 60 minutes or more the hour layout is shown and the time is split, e.g. 135
                // gives "2" hours and "15" minutes; below 60 only the minute text is set.
                workoutTimeLayout.setVisibility(View.VISIBLE);
                // 시간(시)
                workoutHourTextView.setText(String.valueOf(workoutMinute / 60));
                // 분
                workoutMinuteTextView.setText(String.valueOf(workoutMinute % 60));
            } else {
                workoutMinuteTextView.setText(String.valueOf(workoutMinute));
            }

            // 칼로리
            caloryTextView.setText(String.valueOf(CommonUtil.toMathRoundInt(exerciseDetailData.calory)));

            // 최대심박수 = 220 - 나이
            double age = CommonUtil.getProfile(activityContext).profile.age;
            customHeartRateChartView.setMaxValue((int) (220 - age));  // 최대심박수
            // The chart's lower bound is fixed at 50.
            customHeartRateChartView.setMinValue(50);  // 최소심박수
            customHeartRateChartView.setInputMode("summary");
            customHeartRateChartView.setExerciseTime(timeList);
            customHeartRateChartView.setHeartRateGraphData(heartRateGraphDataList);

            // 평균심박수
            avgHeartRateTextView.setText(CommonUtil.toNumFormatNull(exerciseDetailData.heartrateAvg));

            // 최대심박수
            maxHeartRateTextView.setText(CommonUtil.toNumFormatNull(exerciseDetailData.heartrateMax));

            // 지방연소 시간(분)
            int fatBurnMinute = exerciseDetailData.fatBurnMinute;

            // 초과된 분을 시간(시)로 표현
            if (fatBurnMinute >= 60) {
                // Uses the same hour/minute split as the workout time, e.g. 75 fat-burn minutes
                // show as "1" and "15".
                fatBurnTimeTextView.setVisibility(View.VISIBLE);
                // 시간(시)
                fatBurnHourTextView.setText(String.valueOf(fatBurnMinute / 60));
                // 분
                fatBurnMinuteTextView.setText(String.valueOf(fatBurnMinute % 60));
            } else {
                fatBurnMinuteTextView.setText(String.valueOf(fatBurnMinute));
            }

            // 근력강화 시간(분)
            int muscularStrengthMinute = exerciseDetailData.muscleStrengthMinute;

            // 초과된 분을 시간(시)로 표현
            if (muscularStrengthMinute >= 60) {
                // Uses the same split again for muscle strength minutes.
                muscularStrengthTimeTextView.setVisibility(View.VISIBLE);

                // 시간(시)
                muscularStrengthHourTextView.setText(String.valueOf(muscularStrengthMinute / 60));
                // 분
                muscularStrengthMinuteTextView.setText(String.valueOf(muscularStrengthMinute % 60));
            } else {
                muscularStrengthMinuteTextView.setText(String.valueOf(muscularStrengthMinute));
            }

            // 평균속도(km/h)
            avgSpeedTextView.setText(CommonUtil.toNumFormatObject(exerciseDetailData.avgSpeed, "#.#", "0.0"));

            // 이동거리(km)
            distanceTextView.setText(CommonUtil.toNumFormatObject(exerciseDetailData.moveDistance, "#.#", "0.0"));

            // 최소심박수
            minHeartRateTextView.setText(CommonUtil.toNumFormatNull(exerciseDetailData.heartrateMin));

            // 평균심박수
            avgHeartRateSpecTextView.setText(CommonUtil.toNumFormatNull(exerciseDetailData.heartrateAvg));

            // 최대심박수
            maxHeartRateSpecTextView.setText(CommonUtil.toNumFormatNull(exerciseDetailData.heartrateMax));

            // 심박수 코멘트
            commentTextView.setText(CommonUtil.getExerciseHrmComment(activityContext, exerciseDetailData.exrcsClsFn, exerciseDetailData.heartrateAvg));

            // 심박수 존 별 분포 시간(심박수 바)
            int[] zoneTimes = new int[5];
            // The zone times stay all zero unless heart rate samples exist, so a workout with no
            // samples shows an empty zone bar even if the detail data has zone times.
            if (heartRateGraphDataList == null || heartRateGraphDataList.isEmpty()) {
                heartRateGraphDataList = new ArrayList<>();
            } else {
                zoneTimes[0] = exerciseDetailData.hrmZone1Tm;
                zoneTimes[1] = exerciseDetailData.hrmZone2Tm;
                zoneTimes[2] = exerciseDetailData.hrmZone3Tm;
                zoneTimes[3] = exerciseDetailData.hrmZone4Tm;
                zoneTimes[4] = exerciseDetailData.hrmZone5Tm;
            }

            // The bar gets the total workout minutes and the five zone times, in zone order.
            customHeartRateBarView.setAdapter(workoutMinute, zoneTimes);

            // 평균속도(km/h)
            avgSpeedSpecTextView.setText(CommonUtil.toNumFormatObject(exerciseDetailData.avgSpeed, "#.#", "0.0"));

            // 최대속도(km/h)
            maxSpeedTextView.setText(CommonUtil.toNumFormatObject(maxSpeed, "#.#", "0.0"));

            // 최소속도(km/h)
            minSpeedTextView.setText(CommonUtil.toNumFormatObject(minSpeed, "#.#", "0.0"));

            // 신발 정보
            if (exerciseData.shoesInfo != null) {
                // Shoe info shows its section and hides the empty placeholder; the else branch
                // does the reverse.
                shoesInfoLayout.setVisibility(View.VISIBLE);
                emptyShoesLayout.setVisibility(View.GONE);

                // 브랜드명
                brandNameTextView.setText(exerciseData.shoesInfo.brandName);
                // 신발이름
                shoesName.setText(exerciseData.shoesInfo.aliasName);
                // 교체거리
                limitKm.setText(String.valueOf(exerciseData.shoesInfo.limitDistance));
                // 신발 총 누적거리
                usedKm.setText(CommonUtil.toNumFormatObject(exerciseData.shoesInfo.totalUseDistance, "#.#", "0"));
            } else {
                shoesInfoLayout.setVisibility(View.GONE);
                emptyShoesLayout.setVisibility(View.VISIBLE);
            }
        }

        // When ioType is "I" or the model asks for no map, the map views are never looked up and
        // stay null, so the lifecycle forwards skip them and sharing runs without a map.
        if ("I".equals(ioType) || isNoShowMapView) {
            mapSpecContainer.setVisibility(View.GONE);
            mapDivider.setVisibility(View.GONE);
            mapButtonContainer.setVisibility(View.GONE);
        } else {
            mapSpecContainer.setVisibility(View.VISIBLE);
            mapDivider.setVisibility(View.VISIBLE);
            mapButtonContainer.setVisibility(View.VISIBLE);

            // Google Map View 설정
            startMapView = findViewById(R.id.start_map);
            endMapView = findViewById(R.id.end_map);

            // 지도/요약 전환 버튼 설정
            ImageView prevMapButton = findViewById(R.id.prev_map);
            ImageView nextMapButton = findViewById(R.id.next_map);

            prevMapButton.setOnClickListener(this);
            nextMapButton.setOnClickListener(this);

            // Each map view's onCreate runs before getMapAsync; the ready callbacks then fire
            // later on the UI thread.
            startMapView.onCreate(savedInstanceState);
            startMapView.getMapAsync(startMapReadyCallback);

            endMapView.onCreate(savedInstanceState);
            endMapView.getMapAsync(endMapReadyCallback);
        }
    }

    /**
     * Created along with the activity, before onCreate runs, so onCreate can post to it.
     */
    private final Handler handler = new Handler();                                    // 지연 실행용 핸들러
    /**
     * Holds the speed curve graph that drawSpeedCurve adds once the start map is ready.
     */
    private FrameLayout speedCurveContainer;

    /**
     * Stores the start map, moves it to a fixed default point at zoom 17, builds an empty polyline
     * and schedules the route replay. The default point is cleared again so it is not used to seed
     * the first polyline.
     */
    private final OnMapReadyCallback startMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            startGoogleMap = googleMap;

            // 기본 위치로 카메라 이동
            startLatLng = new LatLng(37.555107, 126.970691);

            startGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 17.0F));
            startLatLng = null;
            createStartPolyline();

            // The worker thread only posts back to the UI thread, so drawSpeedCurve runs in a
            // later UI message, after onMapReady has returned.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawSpeedCurve();
                        }
                    });
                }
            });

            thread.start();

            // When the start camera stops moving, the end map takes the same target and zoom;
            // until the end map is ready this does nothing. The end map's listener below does the
            // reverse.
            startGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (endGoogleMap == null) {
                        return;
                    }
                    endGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startGoogleMap
                            .getCameraPosition().target, startGoogleMap
                            .getCameraPosition().zoom));
                }
            });
        }
    };

    // 요약 -> 구글 맵 뷰 끝 콜백
    private final OnMapReadyCallback endMapReadyCallback = new OnMapReadyCallback() {
        // Same setup as the start map, but the replay is drawEndRoute, which draws the route
        // without the speed curve or bounds fitting.
        @Override
        public void onMapReady(GoogleMap googleMap) {
            endGoogleMap = googleMap;

            endLatLng = new LatLng(37.555107, 126.970691);
            endGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 17.0F));
            endLatLng = null;

            createEndPolyline();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawEndRoute();
                        }
                    });
                }
            });

            thread.start();

            endGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (startGoogleMap == null) {
                        return;
                    }
                    startGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endGoogleMap
                            .getCameraPosition().target, endGoogleMap
                            .getCameraPosition().zoom));
                }
            });
        }
    };

    /**
     * Replays the GPS records in order. Every record adds its timestamp; "init" starts the route
     * with a start marker, "start" extends it and adds a speed sample, and "pause" ends the
     * current polyline. At the last record the camera fits every collected point and an end marker
     * is placed; then the speed curve graph is built from the samples.
     */
    private void drawSpeedCurve() {
        List<Long> timeLongList = new ArrayList<>();
        List<Double> speedList = new ArrayList<Double>();

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // A new Location is made for each record; records with any other pauseFlag add only their
        // timestamp.
        Location location = null, prevLocation = null;
        double distance = 0.0;
        RealExerciseGPSModel oldModel = null;
        for (RealExerciseGPSModel newModel : exerciseGPSModelList) {
            location = new Location("location");
            timeLongList.add(newModel.dateMillis);
            switch (newModel.pauseFlag) {
                // Init points are not added to the bounds, but they become the reference point for
                // the first speed sample.
                case "play_type_init":
                    location.setLatitude(newModel.latitude);
                    location.setLongitude(newModel.longitude);
                    beginStartRoute(location);
                    prevLocation = location;
                    oldModel = newModel;
                    break;
                // Distance is in metres between the reference point and this one. With no
                // reference it keeps its last value, which starts at 0.
                case "play_type_start":

                    location.setLatitude(newModel.latitude);
                    location.setLongitude(newModel.longitude);
                    boundsBuilder.include(new LatLng(newModel.latitude, newModel.longitude));
                    if (prevLocation != null) {
                        distance = prevLocation.distanceTo(location);
                    }

                    // Speed uses the millisecond gap converted to hours without truncation. For
                    // example, 50 m over 18,000 ms gives 0.05 km / 0.005 h = 10 km/h. A gap of
                    // 0 ms gives Infinity, or NaN when the distance is also 0.
                    if (oldModel != null) {

                        // 속도(km/h) = 거리(km) / 시간(h)
                        double speedKm = 0.001 * distance / ((newModel.dateMillis - oldModel.dateMillis) / 1000.0 / 3600.0);

                        // A speed above the limit for this exercise id is replaced by the last
                        // accepted speed, or by 0 when none exists yet.
                        if (CommonUtil.isOverMaxSpeed(exerciseDetailData.exerciseId, speedKm)) {
                            if (speedList.isEmpty()) {
                                speedKm = 0.0d;
                            } else {
                                speedKm = speedList.get(speedList.size() - 1);
                            }
                        }

                        // NaN, infinite and zero speeds are not added, so a 0 replacement never
                        // reaches the graph.
                        if (!Double.isNaN(speedKm) && !Double.isInfinite(speedKm)) {
                            if (speedKm != 0) {
                                speedList.add(speedKm);
                            }
                        }

                        // The reference point moves forward only here, inside the oldModel check,
                        // so speed samples begin only after an init or pause record has set
                        // oldModel.
                        oldModel = newModel;
                        prevLocation = location;
                    }

                    // The options are normally created at map-ready time; this rebuilds them only
                    // if that step returned early.
                    if (startPolylineOptions == null) {
                        createStartPolyline();
                    }

                    extendStartRoute(location);
                    break;

                // A pause point is stored as startLatLng, and a new polyline seeded with it is
                // started, so the next "start" segment continues from the pause. The earlier
                // polyline stays on the map.
                case "play_type_pause":
                    location.setLatitude(newModel.latitude);
                    location.setLongitude(newModel.longitude);
                    boundsBuilder.include(new LatLng(newModel.latitude, newModel.longitude));
                    setStartLocation(location);
                    createStartPolyline();
                    oldModel = newModel;
                    prevLocation = location;
                    break;
            }

            // The last record is matched by reference. Including its point here means the bounds
            // builder always has at least one point before build().
            if (newModel == exerciseGPSModelList.get(exerciseGPSModelList.size() - 1)) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                boundsBuilder.include(latLng);
                float widthLcd = getResources().getDisplayMetrics().widthPixels;
                float paddingLR = getResources().getDimension(R.dimen.map_dimen_x);
                // The map view's size and the padding are passed to the camera update in pixels.
                startGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), startMapView.getWidth() > 0 ? startMapView.getWidth() : (int) widthLcd, startMapView.getHeight(), (int) paddingLR));
                addStartMarker(latLng, R.drawable.map_point_end);
            }
        }

        // The end time label is the last timestamp minus the stored exercise start time, shown as
        // minutes:seconds, e.g. 754,000 ms gives 754 s and "12:34". Minutes are not wrapped, so
        // 3,725 s shows "62:05".
        CustomSpeedCurveGraphView customSpeedCurveGraphView = new CustomSpeedCurveGraphView(activityContext);
        if (!timeLongList.isEmpty()) {
            long startTime = PreferencesUtil.getExerciseStartTime(activityContext);
            long seconds = (timeLongList.get(timeLongList.size() - 1) - startTime) / 1000;
            String endTime = String.format(CommonUtil.getLocale(), "%02d", seconds / 60) + ":" + String.format(CommonUtil.getLocale(), "%02d", seconds % 60);
            customSpeedCurveGraphView.setEndTime(endTime);
        }
        // The graph's top comes from the recorded maximum, while the samples are the filtered
        // speeds computed above.
        customSpeedCurveGraphView.setMaxSpeed(maxSpeed);
        customSpeedCurveGraphView.setSpeed(speedList);
        speedCurveContainer.addView(customSpeedCurveGraphView);
    }

    /**
     * Draws the same route on the end map without bounds fitting or speed samples. One Location
     * object is reused, so the end marker takes the coordinates set most recently by any of the
     * three flags.
     */
    private void drawEndRoute() {
        Location location = new Location("location");
        for (RealExerciseGPSModel model : exerciseGPSModelList) {
            switch (model.pauseFlag) {
                case "play_type_init":
                    location.setLatitude(model.latitude);
                    location.setLongitude(model.longitude);
                    beginEndRoute(location);
                    break;

                case "play_type_start":
                    location.setLatitude(model.latitude);
                    location.setLongitude(model.longitude);

                    if (endPolylineOptions == null) {
                        createEndPolyline();
                    }

                    extendEndRoute(location);
                    break;

                case "play_type_pause":
                    location.setLatitude(model.latitude);
                    location.setLongitude(model.longitude);
                    setEndLocation(location);
                    createEndPolyline();
                    break;
            }

            if (model == exerciseGPSModelList.get(exerciseGPSModelList.size() - 1)) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                addEndMarker(latLng, R.drawable.map_point_end);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the share, heart rate help, map toggle and save buttons.
        switch (view.getId()) {
            // 공유하기
            case R.id.workout_record_button:
                // With no map section, the share dialog opens at once without a dismiss listener.
                if ("I".equals(ioType) || isNoShowMapView) {
                    // 지도 없이 공유
                    CommonUtil.showShareDialog((Activity) context, getWindow().getDecorView(), null, null);
                } else {
                    // The visible map is snapshotted into its ImageView and the live map hidden,
                    // so the decor view passed to the share dialog shows a static image. On
                    // dismiss the live map comes back and the saved scroll position is restored
                    // through post, so it runs after layout. A null bitmap opens no dialog.
                    if (mapContainer.getVisibility() == View.VISIBLE) {
                        endGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                              @Override
                              public void onSnapshotReady(Bitmap bitmap) {
                                  if (bitmap != null) {
                                      // The previous snapshot's bitmap is recycled before the new
                                      // one replaces it.
                                      recycleDrawable(endMapImageView.getDrawable());
                                      final int scrollY = mainScrollView.getScrollY();
                                      endMapView.setVisibility(View.GONE);
                                      endMapImageView.setVisibility(View.VISIBLE);
                                      endMapImageView.setImageBitmap(bitmap);
                                      CommonUtil.showShareDialog((Activity) context, getWindow().getDecorView(), null, new ShareDialog.OnDismissListener() {
                                          @Override
                                          public void onDismiss() {
                                              restoreMapVisibility();
                                              mainScrollView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      mainScrollView.scrollTo(0, scrollY);
                                                  }
                                              });
                                          }
                                      });
                                  }
                              }
                          }
                        );
                    } else {
                        // Same sequence as above, for the start map shown inside the scroll view.
                        startGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                              @Override
                              public void onSnapshotReady(Bitmap bitmap) {
                                  if (bitmap != null) {
                                      recycleDrawable(startMapImageView.getDrawable());
                                      final int scrollY = mainScrollView.getScrollY();
                                      startMapView.setVisibility(View.GONE);
                                      startMapImageView.setVisibility(View.VISIBLE);
                                      startMapImageView.setImageBitmap(bitmap);
                                      CommonUtil.showShareDialog((Activity) context, getWindow().getDecorView(), null, new ShareDialog.OnDismissListener() {
                                          @Override
                                          public void onDismiss() {
                                              restoreMapVisibility();
                                              mainScrollView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      mainScrollView.scrollTo(0, scrollY);
                                                  }
                                              });
                                          }
                                      });
                                  }
                              }
                          }
                        );
                    }
                }
                break;

            // 심박 관리 방법 보기
            case R.id.how_to_manage_heartrate:
                // Opens the heart rate guide page at this relative path.
                moveWebView("/web/heartrate/infoHeartrate.view");
                break;

            // 지도 보기
            case R.id.prev_map:
                // Shows the full map container in place of the summary scroll view; next_map below
                // does the reverse.
                mainScrollView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);

                break;

            // 요약 정보 보기
            case R.id.next_map:
                mainScrollView.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);

                break;

            // 다음 버튼
            case R.id.save_bt:
                // The save button may ask for the shoe distance before finishing.
                handleSaveAction();
                break;
        }
    }

    /**
     * Does nothing until the start map is ready. Otherwise it starts a fresh polyline with a fixed
     * color and a width from dimen_2, seeded with startLatLng when a pause has set it.
     */
    private void createStartPolyline() {

        if (startGoogleMap == null) {
            return;
        }

        startPolylineOptions = new PolylineOptions();
        startPolylineOptions.color(-16006184);
        startPolylineOptions.width(getResources().getDimensionPixelSize(R.dimen.dimen_2));

        if (startLatLng != null) {
            startPolylineOptions.add(startLatLng);
        }
    }

    /**
     * Mirrors createStartPolyline for the end map, seeded with endLatLng.
     */
    private void createEndPolyline() {

        if (endGoogleMap == null) {
            return;
        }

        endPolylineOptions = new PolylineOptions();
        endPolylineOptions.color(-16006184);
        endPolylineOptions.width(getResources().getDimensionPixelSize(R.dimen.dimen_2));

        if (endLatLng != null) {
            endPolylineOptions.add(endLatLng);
        }
    }

    // 구글맵 마커 추가 메소드
    private void addStartMarker(LatLng latLng, int drawable) {

        // The icon is centered on the point; the new marker replaces the reference in startMarker.
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(drawable));
        startMarker = startGoogleMap.addMarker(options);
    }

    // 구글맵 마커 추가 메소드
    private void addEndMarker(LatLng latLng, int drawable) {

        // Same as addStartMarker, but on the end map, storing the marker in endMarker.
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(drawable));
        endMarker = endGoogleMap.addMarker(options);
    }

    /**
     * Requires startPolylineOptions to exist, i.e. createStartPolyline ran after the map became
     * ready. Zooms to 17 on the first point, marks it as the start and puts the one-point polyline
     * on the map.
     */
    private void beginStartRoute(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        startGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 17.0F));
        addStartMarker(newLocation, R.drawable.map_point_start);

        startPolylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
        startGoogleMap.addPolyline(startPolylineOptions);
    }

    /**
     * Same as beginStartRoute for the end map; it needs endPolylineOptions to exist.
     */
    private void beginEndRoute(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        endGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 17.0F));
        addEndMarker(newLocation, R.drawable.map_point_start);

        endPolylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
        endGoogleMap.addPolyline(endPolylineOptions);
    }

    /**
     * Centers the camera on each point at the current zoom. A plain marker is added only if no
     * marker exists yet, e.g. when the route has no init record. addPolyline is called with the
     * accumulated options for every point, each time adding a polyline that covers the segment so
     * far.
     */
    private void extendStartRoute(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        startGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(newLocation));

        if (startMarker == null) {
            addStartMarker(newLocation, R.drawable.map_point);
        }

        startPolylineOptions.add(newLocation);
        startGoogleMap.addPolyline(startPolylineOptions);
    }

    /**
     * Same as extendStartRoute, on the end map.
     */
    private void extendEndRoute(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        endGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(newLocation));

        if (endMarker == null) {
            addEndMarker(newLocation, R.drawable.map_point);
        }

        endPolylineOptions.add(newLocation);
        endGoogleMap.addPolyline(endPolylineOptions);
    }

    /**
     * Stores the pause point so the next createStartPolyline starts there; it marks the point only
     * if the map has no marker yet.
     */
    private void setStartLocation(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (startMarker == null) {
            addStartMarker(newLocation, R.drawable.map_point);
        }

        startLatLng = newLocation;
    }

    /**
     * Same as setStartLocation for the end map, storing endLatLng.
     */
    private void setEndLocation(Location location) {

        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (endMarker == null) {
            addEndMarker(newLocation, R.drawable.map_point);
        }

        endLatLng = newLocation;
    }

    /**
     * The distance dialog appears only when the name matches the walking string, shoe info exists
     * and saving is allowed; otherwise the screen finishes right away.
     */
    private void handleSaveAction() {
        if (getString(R.string.activity_exercise_walking).equals(exerciseName) && exerciseData.shoesInfo != null && !isNoSave) {
            showDistanceDialog();
        } else {
            finishWithResult(isAppTaskKilled);
        }
    }

    /**
     * When the task had been killed, GroundActivity is started with CLEAR_TOP and SINGLE_TOP, so
     * an existing instance is brought forward and the activities above it are cleared. Every path
     * sets RESULT_OK and finishes.
     */
    private void finishWithResult(boolean isTaskKilled) {
        if (isTaskKilled) {
            Intent intent = new Intent(this, GroundActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The left button ("later") finishes without saving. The right button parses the typed text
     * with Double.parseDouble, which throws NumberFormatException for empty or non-numeric text,
     * and then sends the value.
     */
    private void showDistanceDialog() {
        CommonPickerDialog dialog = new CommonPickerDialog(
                ActivityExerciseSummaryActivity.this,
                getString(R.string.daily_distance),
                getString(R.string.dialog_distance_des),
                getString(R.string.daily_distance_hint),
                getString(R.string.later),
                new IEditTextListener() {
                    @Override
                    public void onLeftClick() {
                        finishWithResult(isAppTaskKilled);
                    }

                    @Override
                    public void onRightClick(String editText) {
                        newStartDistance = Double.parseDouble(editText);
                        saveShoesDistance(newStartDistance);
                    }
                }
        );

        // The dialog is shown only while the activity is neither finishing nor destroyed, so no
        // dialog opens on a window that is going away.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Sends the shoe's seq and the entered distance; shoesSaveListener handles the response.
     */
    private void saveShoesDistance(double distance) {
        ActivityExerciseShoesSaveModel saveModel = new ActivityExerciseShoesSaveModel(exerciseData.shoesInfo.seq, distance);
        requestManager.sendRequest(
                activityContext,
                saveModel,
                shoesSaveListener
        );
    }

    /**
     * Any success response finishes the screen. A failure shows the fail dialog and keeps the
     * screen open, so the user can save again or leave.
     */
    private final IHTTPListener shoesSaveListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object resultData, boolean isShoesSaved) {
            // The screen closes once the server has answered the save.
            if (isShoesSaved) {
                finishWithResult(isAppTaskKilled);
            } else {
                finishWithResult(isAppTaskKilled);
            }
        }

        @Override
        public void onFail(String code, String message, Object data) {
            CommonUtil.showFailDialog(activityContext, code, null);
        }
    };

    /**
     * The intro uses QUEUE_FLUSH, which drops any queued speech; every later line uses QUEUE_ADD,
     * so items are spoken in code order: time, calories, speed, distance, outro. Each item plays
     * only when its voice alarm flag is set.
     */
    private void speakSummary() {

        if (tts == null || exerciseData == null) {
            return;
        }

        int mins = exerciseDetailData.exerciseMinute;
        CharSequence summary = getString(R.string.summary_intro_tts);
        tts.speak(summary, TextToSpeech.QUEUE_FLUSH, null, currentUtteranceId);

        ExerciseVoiceAlarmModel model = CommonUtil.getExerciseVoiceAlarm(activityContext);

        // The voice guide setting is checked again after the intro, so with it off only the intro
        // is spoken.
        if (!PreferencesUtil.getIsVoiceGuideSetting(this)) {
            return;
        }

        if (model.exerciseTime) {
            // At 60 minutes or more the time is read as hours and minutes, e.g. 75 gives 1 and 15.
            if (mins >= 60) {
                String speakString = String.format(CommonUtil.getLocale(), getString(R.string.tts_exercise_text_time_hour_format), mins / 60, mins % 60);
                tts.speak(speakString, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
            } else {
                String speakString = String.format(getString(R.string.tts_exercise_text_time_format), mins);
                tts.speak(speakString, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
            }
        }

        if (model.consumedCalorie) {
            String speakString = String.format(getString(R.string.tts_exercise_text_calorie_format), exerciseDetailData.calory);
            tts.speak(speakString, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
        }

        // Speed and distance are left out when the map section is hidden.
        if (!isNoShowMapView) {
            if (model.exerciseSpeed) {
                String speakString = String.format(getString(R.string.tts_exercise_text_speed_format), exerciseDetailData.avgSpeed);
                tts.speak(speakString, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
            }
            if (model.exerciseDistance) {
                String speakString = String.format(getString(R.string.tts_exercise_text_distance_format), exerciseDetailData.moveDistance);
                tts.speak(speakString, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
            }
        }

        CharSequence outro = getString(R.string.summary_outro_tts);
        tts.speak(outro, TextToSpeech.QUEUE_ADD, null, currentUtteranceId);
    }

    /**
     * Undoes a share snapshot on whichever map is current. It acts only when the live map view is
     * GONE, then makes it visible and touchable again and hides the image.
     */
    private void restoreMapVisibility() {
        if (mapContainer.getVisibility() == View.VISIBLE) {
            if (endMapView != null && View.GONE == endMapView.getVisibility()) {
                endMapView.setVisibility(View.VISIBLE);
                endMapView.setClickable(true);
                endMapView.setFocusable(true);
                endMapView.setFocusableInTouchMode(true);
                endMapImageView.setVisibility(View.GONE);
            }
        } else {
            if (startMapView != null && View.GONE == startMapView.getVisibility()) {
                startMapView.setVisibility(View.VISIBLE);
                startMapView.setClickable(true);
                startMapView.setFocusable(true);
                startMapView.setFocusableInTouchMode(true);
                startMapImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only BitmapDrawable bitmaps are recycled; callers run this only right before the image is
     * replaced or when the activity is destroyed, so a recycled bitmap is not drawn again.
     */
    private void recycleDrawable(Drawable d) {
        if (d == null) {
            return;
        }

        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }
    }

    /**
     * Called by the engine created in onCreate. Any status other than ERROR sets Korean as the
     * language and starts the summary; the setLanguage result is not checked.
     */
    @Override
    public void onInit(int status) {

        // TTS 초기화 성공시..
        if (status != TextToSpeech.ERROR) {

            tts.setLanguage(Locale.KOREAN);
            speakSummary();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For this request code, the read permission granted on the shared file's URI is revoked
        // once the share target returns.
        if (requestCode == 17) {
            revokeUriPermission(CommonUtil.getFilePath(activityContext), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
