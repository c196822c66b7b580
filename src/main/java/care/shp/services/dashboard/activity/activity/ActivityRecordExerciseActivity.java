/*
 * Lets the user record one exercise session for a chosen day and send it to the server. The
 * exercise passed in the intent supplies three intensity levels, read from index 0, 1 and 2 of
 * exrcsDetails, and the middle one is selected at start. The date, start time, duration and
 * intensity pickers each update shared fields, then redo the calorie figure or dateTimeString.
 * Submitting posts an ActivityRecordInputModel. When the reply holds exercise-time entries, the
 * screen returns them and the input date to its caller with RESULT_OK and closes.
 */
package care.shp.services.dashboard.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonActivityTimeDialog;
import care.shp.dialog.CommonCalendarDialog;
import care.shp.dialog.CommonTimePickerDialog;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.ITimePickerListener;
import care.shp.model.server.ActivityExerciseSearchModel;
import care.shp.model.server.ActivityRecordInputModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 운동 기록 입력 화면
 */
public class ActivityRecordExerciseActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    /**
     * Must hold at least three entries in exrcsDetails; index 1 is read as soon as the views are
     * set up.
     */
    private ActivityExerciseSearchModel.RS.ExerciseList exercise; //전달 받은 운동 정보 객체
    private Date selectedDate; //선택한 날짜

    //layout view & variables
    private CommonCalendarDialog calendarDialog; //달력 다이얼로그
    private TextView dateText; //날짜
    private TextView intensityText; //강도
    private Button lowIntensityButton; //강도 별 버튼 - 낮음
    private Button mediumIntensityButton; //강도 별 버튼 - 중간
    private Button highIntensityButton; //강도 별 버튼 - 높음
    private TextView timeText; //시간
    private TextView durationText; //시간
    private TextView calorieText; //칼로리
    /**
     * Comes from the intent, or is today when the intent has none. It is also sent back to the
     * caller on success.
     */
    private String inputDate; //날짜(yyyyMMdd)
    private String exerciseId; //운동 아이디(요청 시 필요한 파라미터)
    private double metValue; //강도 (사용자가 선택한 강도에 대한 met value)
    private String intensityCode; //강도 코드(선택한 강도 코드)
    private int hour; //시간
    private int minute; //분
    /**
     * Rebuilt whenever the date or start time changes, from selectedDate plus hour and minute with
     * seconds at zero. For example, hour 7 and minute 5 give the day's yyyyMMdd followed by
     * 070500.
     */
    private String dateTimeString; //날짜 & 시간 문자열(요청 시 필요한 파라미터)
    /**
     * The duration starts at 0 hours 30 minutes. totalMinutes is the value used for calories and
     * the request, and it changes only when the duration dialog is confirmed.
     */
    private int durationHours;
    private int durationMinutes=30;
    private int totalMinutes=30;

    /**
     * 서버 연동 리스너 (기록 입력 성공 시 결과를 전달하고 화면 종료)
     */

    private final IHTTPListener requestListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object obj, boolean isSequel) {
            // When isSequel is true, the same record is sent again with the current field values
            // and this listener. Only a false flag leads to reading obj as the reply.
            boolean success = isSequel;
            if (success) {
                //기록 입력 재요청
                requestManager.sendRequest(context, new ActivityRecordInputModel(exerciseId, exercise.exerciseName, totalMinutes, intensityCode, calculateCalories(metValue), dateTimeString), requestListener);
            } else {
                ActivityRecordInputModel.RS response = (ActivityRecordInputModel.RS)obj;
                // The screen closes only if the reply has at least one exercise-time entry. A
                // missing or empty list leaves the user on the screen with no message.
                if (response.dailyExerciseData != null && response.dailyExerciseData.exerciseTimeList != null && !response.dailyExerciseData.exerciseTimeList.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTIVITY_DAILY_DATA", response.dailyExerciseData);
                    intent.putExtra("activity_input_date", inputDate);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void onFail(String strCode, String strMsg, Object obj) {
            // Only the code reaches the failure dialog; the message argument is passed as null.
            CommonUtil.showFailDialog(context, strCode, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_submit_activity);

        context = this;
        requestManager = SHPApplication.getInstance().getRequestManager();
        initActionBar(false, getString(R.string.text_35));

        // The exercise must be put in the intent under fitnessInfoModel; initViews reads it
        // without a null check.
        exercise = (ActivityExerciseSearchModel.RS.ExerciseList) getIntent().getSerializableExtra("fitnessInfoModel"); //전달받은 운동 정보 객체
        inputDate = getIntent().getStringExtra("activity_input_date");
        // With no date from the caller, today is used. In both cases selectedDate is parsed again
        // from inputDate in initViews.
        if (inputDate == null) {
            selectedDate = Calendar.getInstance().getTime();
            inputDate = CommonUtil.format(selectedDate, "yyyyMMdd");
        }

        initViews();
    }

    /**
     * xml id 초기화 & 화면 세팅
     */
    private void initViews() {
        FrameLayout calendarLayer = findViewById(R.id.layer_calendar);
        dateText = findViewById(R.id.text_view_1);
        ImageView exerciseImage = findViewById(R.id.image_view_1);
        TextView exerciseText = findViewById(R.id.text_view_2);
        ImageView calendarImage = findViewById(R.id.image_view_2);
        intensityText = findViewById(R.id.text_view_4);
        lowIntensityButton = findViewById(R.id.button_1);
        mediumIntensityButton = findViewById(R.id.button_2);
        highIntensityButton = findViewById(R.id.button_3);
        timeText = findViewById(R.id.text_view_8);
        LinearLayout timePicker = findViewById(R.id.layer_time);
        durationText = findViewById(R.id.text_view_6);
        LinearLayout durationPicker = findViewById(R.id.layer_duration);
        calorieText = findViewById(R.id.text_view_10);
        Button button = findViewById(R.id.button_4);

        //날짜, 시간
        FrameLayout.LayoutParams dateTextParams = (FrameLayout.LayoutParams) dateText.getLayoutParams();
        dateTextParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        dateTextParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.common_margin_25dp));
        dateText.setLayoutParams(dateTextParams);

        // The icon, starting MET, exercise id and intensity code all come from entry 1, which
        // matches the medium button selected below.
        exerciseImage.setBackground(ContextCompat.getDrawable(context, CommonUtil.getExerciseResource(exercise.exrcsDetails.get(1).exerciseId))); //운동 아이콘
        exerciseText.setText(exercise.exerciseName); //운동 명칭
        intensityText.setText(CommonUtil.toNumFormatObject(exercise.exrcsDetails.get(1).exrcsMetVal, "#.#", "0")); //강도 (중간)
        exerciseId = exercise.exrcsDetails.get(1).exerciseId;
        metValue = exercise.exrcsDetails.get(1).exrcsMetVal;
        intensityCode = exercise.exrcsDetails.get(1).exrcsIntnstyCd;
        mediumIntensityButton.setSelected(true);
        selectedDate = CommonUtil.parse(inputDate, "yyyyMMdd");
        String strDate = CommonUtil.format(selectedDate, "yyyy년 MM월 dd일");
        dateText.setText(strDate); //날짜

        // Hour and minute come from the current clock and are then put on the selected day, so the
        // default start time is the current time on that day.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        dateTimeString = CommonUtil.format(calendar.getTime(), "yyyyMMddHHmmss");

        // Both parts are padded to two digits, so 9:05 shows as 09:05.
        timeText.setText(String.format(CommonUtil.getLocale(), "%02d", hour)+":"+String.format(CommonUtil.getLocale(), "%02d", minute)); //시간
        durationText.setText(String.valueOf(totalMinutes)); //시간
        // Calories use totalMinutes × MET × 3.5 × profile weight / 200, rounded. For example, 30
        // minutes at MET 4.0 with weight 70 gives 30×4.0×3.5×70/200 = 147.
        calorieText.setText(String.valueOf(calculateCalories(exercise.exrcsDetails.get(1).exrcsMetVal))); //칼로리

        //click listener 설정
        calendarLayer.setOnClickListener(this);
        lowIntensityButton.setOnClickListener(this);
        mediumIntensityButton.setOnClickListener(this);
        highIntensityButton.setOnClickListener(this);
        calendarImage.setOnClickListener(this);
        timePicker.setOnClickListener(this);
        durationPicker.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    /**
     * 칼로리 계산
     * @param exrcsMetVal : met 값
     * @return : 계산된 칼로리 값
     */
    private int calculateCalories(double exrcsMetVal) {
        //칼로리 = 시간(분)*metvalue*3.5*몸무게/200
        return (int)Math.round((float)totalMinutes * exrcsMetVal * 3.5 * CommonUtil.getProfile(context).profile.weight / 200);
    }

    /**
     * 서버 연동(운동 기록 입력)
     */
    private void submitRecord() {
        // Calories are worked out again at send time from the current metValue and totalMinutes,
        // so the request matches what is shown.
        requestManager.sendRequest(context, new ActivityRecordInputModel(exerciseId, exercise.exerciseName, totalMinutes, intensityCode, calculateCalories(metValue), dateTimeString), requestListener);
    }

    /**
     * 달력 다이얼로그
     */
    private void showCalendarDialog() {
        // The dialog and its listener are made once and reused; later openings only reset the date
        // it shows.
        if (calendarDialog == null) {
            calendarDialog = new CommonCalendarDialog(context, new CommonCalendarDialog.IDialog() {
                @Override
                public void onRightClick(String date) {
                    inputDate = date;
                    selectedDate = CommonUtil.parse(inputDate, "yyyyMMdd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectedDate);
                    // An hour of 24 from the time picker is set as 0, so the start time stays on
                    // the chosen day and does not roll into the next one.
                    calendar.set(Calendar.HOUR_OF_DAY, hour == 24 ? 0 : hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    dateTimeString = CommonUtil.format(calendar.getTime(), "yyyyMMddHHmmss");

                    String strDate = CommonUtil.format(selectedDate, "yyyy년 MM월 dd일");
                    dateText.setText(strDate); //날짜
                }
            });
        }
        calendarDialog.setIsCallApi(false);
        if (selectedDate != null) {
            calendarDialog.setSelectedDate(selectedDate);
        } else {
            calendarDialog.setSelectedDate(new Date());
        }
        // Shows the dialog only while the Activity is alive, and never twice.
        if (!isFinishing() && !isDestroyed() && !calendarDialog.isShowing()) {
            calendarDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layer_calendar:
                /**
                 * 달력 다이얼로그 팝업
                 */
                showCalendarDialog();
                break;

            case R.id.button_1:
                /**
                 * 사용자가 강도를 선택(낮음)
                 */
                lowIntensityButton.setSelected(true);
                mediumIntensityButton.setSelected(false);
                highIntensityButton.setSelected(false);

                // Index 0 is the low level. The exercise id changes with intensity too, so each
                // level is sent under its own id.
                exerciseId = exercise.exrcsDetails.get(0).exerciseId;
                metValue = exercise.exrcsDetails.get(0).exrcsMetVal;
                intensityCode = exercise.exrcsDetails.get(0).exrcsIntnstyCd;

                intensityText.setText(CommonUtil.toNumFormatObject(metValue, "#.#", "0")); //강도 (낮음)
                calorieText.setText(String.valueOf(calculateCalories(metValue)));
                break;

            case R.id.button_2:
                /**
                 * 사용자가 강도를 선택(중간)
                 */
                mediumIntensityButton.setSelected(true);
                lowIntensityButton.setSelected(false);
                highIntensityButton.setSelected(false);

                exerciseId = exercise.exrcsDetails.get(1).exerciseId;
                metValue = exercise.exrcsDetails.get(1).exrcsMetVal;
                intensityCode = exercise.exrcsDetails.get(1).exrcsIntnstyCd;

                intensityText.setText(CommonUtil.toNumFormatObject(metValue, "#.#", "0")); //강도 (중간)
                calorieText.setText(String.valueOf(calculateCalories(metValue)));
                break;

            case R.id.button_3:
                /**
                 * 사용자가 강도를 선택(높음)
                 */
                highIntensityButton.setSelected(true);
                lowIntensityButton.setSelected(false);
                mediumIntensityButton.setSelected(false);

                exerciseId = exercise.exrcsDetails.get(2).exerciseId;
                metValue = exercise.exrcsDetails.get(2).exrcsMetVal;
                intensityCode = exercise.exrcsDetails.get(2).exrcsIntnstyCd;
                intensityText.setText(CommonUtil.toNumFormatObject(metValue, "#.#", "0")); //강도 (높음)
                calorieText.setText(String.valueOf(calculateCalories(metValue))); //칼로리
                break;

            case R.id.layer_time:
                /**
                 * 시간 변경
                 */
                CommonTimePickerDialog timePickerDialog = new CommonTimePickerDialog(
                        context, hour, minute, getString(R.string.common_btn_28), new ITimePickerListener() {
                    @Override
                    public void getDate(long mills) {
                        // mills counts from midnight. For example, 27,900,000 ms gives hour
                        // 27,900,000 / 3,600,000 = 7 and minute (27,900,000 % 3,600,000) / 60,000
                        // = 45.
                        hour = (int) mills / (60 * 60 * 1000); //00:00 부터 mill seconds 차이
                        minute = (int) ((mills % (60 * 60 * 1000)) / (60 * 1000));

                        // An hour of 24 is shown as 00.
                        timeText.setText(String.format(CommonUtil.getLocale(), "%02d:%02d", hour == 24 ? 0 : hour, minute));
                        calorieText.setText(String.valueOf(calculateCalories(metValue))); //칼로리

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(selectedDate);
                        calendar.set(Calendar.HOUR_OF_DAY, hour == 24 ? 0 : hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);

                        dateTimeString = CommonUtil.format(calendar.getTime(), "yyyyMMddHHmmss");
                    }
                });
                timePickerDialog.show();
                break;

              case R.id.layer_duration:
                // The dialog opens on the last confirmed hours and minutes. Cancelling leaves all
                // duration fields unchanged.
                CommonActivityTimeDialog durationDlg = new CommonActivityTimeDialog(context, durationHours, durationMinutes, new CommonActivityTimeDialog.IDialog() {
                    @Override
                    public void onRightClick(int hour, int min) {
                        durationHours = hour;
                        durationMinutes = min;
                        // For example, 1 hour 15 minutes gives totalMinutes 75 and shows 1시15.
                        // Under an hour, only the minute count is shown.
                        totalMinutes=durationHours*60+durationMinutes;
                        if(durationHours>0)//시간:분
                        {
                            durationText.setText(durationHours+"시"+durationMinutes);
                        }else{//분만
                            durationText.setText(String.valueOf(totalMinutes));
                        }
                        // The calorie figure follows the new totalMinutes at the current
                        // intensity.
                        calorieText.setText(String.valueOf(calculateCalories(metValue))); //칼로리
                    }
                    @Override
                    public void onLeftClick() {
                    }
                });

                if (!isFinishing() && !isDestroyed()) {
                    durationDlg.show();
                }
                break;

            case R.id.button_4:
                /**
                 * 운동 기록 입력 요청
                 */
                submitRecord();
                break;
            default:
                break;
        }
    }
}
