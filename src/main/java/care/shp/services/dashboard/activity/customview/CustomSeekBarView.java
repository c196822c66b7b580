package care.shp.services.dashboard.activity.customview;

import android.content.Context;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.library.util.AppUtil;
import care.shp.library.util.DisplayUtil;
import care.shp.library.util.MathUtil;
import care.shp.model.server.ActivityExerciseDetailInfoModel;
import care.shp.services.dashboard.meal.customview.MealThreeNutrientProgressView;

import java.util.List;

/**
 * Shows a value against maxValue with an icon thumb, plus an expandable exercise list. setUnit
 * must come before setMaxValue and setValue, since both compare unit with the minute string when
 * formatting.
 */
public class CustomSeekBarView extends LinearLayout {

    private final Context context;
    private FrameLayout progressFrame;
    private FrameLayout trackFrame;
    private ImageView iconImage;
    private LinearLayout maxValueLayout;
    private LinearLayout hourLayout;
    private LinearLayout expandToggle;
    private LinearLayout expandLayout;
    private TextView titleText;
    private TextView valueText;
    private TextView maxValueText;
    private TextView minValueText;
    private TextView unitText;
    private TextView hourText;
    private ViewGroup.LayoutParams unitTextParams;
    private ImageView infoButton;
    private ImageView progressThumb;
    private ListView exerciseListView;
    private ImageView arrowIcon;
    private OnInfoClickListener infoClickListener;
    private String title;
    private String unit;
    private float value;
    private float minValue;
    private float maxValue;
    private List<ActivityExerciseDetailInfoModel.RS.DailyExerciseFitnessDetailInfo.ExerciseDetailInfoList> exerciseList;

    /**
     * 생성자: Java 코드에서 객체를 생성할 때 사용
     * @param context 컨텍스트
     */
    public CustomSeekBarView(Context context) {
        super(context);
        this.context = context;
        // O 커스텀 뷰 초기화
        initViews();
    }

    /**
     * 생성자: XML 레이아웃에서 뷰를 생성할 때 사용
     * @param context 컨텍스트
     * @param attrs XML에 정의된 속성
     */
    public CustomSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // O 커스텀 뷰 초기화
        initViews();
    }

    /**
     * 커스텀 뷰 초기화
     */
    private void initViews() {
        // O 커스텀 뷰의 레이아웃 XML을 Inflate
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added once as the only child at the end of initViews.
        View rootView = inflater.inflate(R.layout.layout_content_custom_seekbar, this, false);

        // O 타이틀 및 관련 뷰 초기화
        titleText = rootView.findViewById(R.id.titleText);
        titleText.setText(this.title); // O 타이틀 설정

        valueText = rootView.findViewById(R.id.valueText);
        unitText = rootView.findViewById(R.id.unitText);
        unitTextParams = unitText.getLayoutParams();
        arrowIcon = rootView.findViewById(R.id.arrowIcon); // O 화살표 아이콘 설정
        expandToggle = rootView.findViewById(R.id.expandToggle);
        expandLayout = rootView.findViewById(R.id.expandLayout);

        // O Maximum 값 및 진행 상태 관련 뷰 초기화
        maxValueLayout = rootView.findViewById(R.id.maxValueLayout);
        progressFrame = rootView.findViewById(R.id.progressFrame);
        progressThumb = rootView.findViewById(R.id.progressThumb);
        iconImage = rootView.findViewById(R.id.iconImage);
        minValueText = rootView.findViewById(R.id.minValueText);
        maxValueText = rootView.findViewById(R.id.maxValueText);
        trackFrame = rootView.findViewById(R.id.trackFrame);

        // O 운동 리스트 뷰 초기화
        exerciseListView = rootView.findViewById(R.id.exerciseListView);

        // O 시간 표시 관련 뷰 초기화
        hourLayout = rootView.findViewById(R.id.hourLayout);
        hourText = rootView.findViewById(R.id.hourText);

        // O 정보 버튼 초기화
        infoButton = rootView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set through setOnInfoClickListener before the button can be
                // tapped, since it is called without a check.
                infoClickListener.onInfoClick();
            }
        });

        // O 확장 토글 리스너 설정
        expandToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // O 확장/축소 상태 전환
                toggleExpand();
            }
        });

        // O 루트 뷰를 CustomSeekBarView에 추가
        addView(rootView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The track width is only known after layout, so the bar widths are recomputed on every
        // layout pass.
        getFrameLayoutInfo();
    }

    /**
     * 트랙 프레임 레이아웃의 정보 업데이트
     */
    private void getFrameLayoutInfo() {
        int layoutWidth = trackFrame.getWidth(); // O 트랙 프레임의 너비
        // O 레이아웃 크기 업데이트
        updateLayoutWidth(maxValue, value, layoutWidth);
    }

    /**
     * 레이아웃 크기 업데이트 및 값 설정
     * @param maxValue 최대값
     * @param value 현재 값
     * @param layoutWidth 전체 너비
     */
    private void updateLayoutWidth(float maxValue, float value, float layoutWidth) {
        // Worked example: track 500px, icon 40px, max 60. Value 30 gives rate 0.5 and newWidth
        // 230, so the frame is 270 and the thumb 250. Value 56 passes the 92% cutoff of 55.2 and
        // is pinned to 460, so the frame is 500 and the thumb 480.
        float rate = value / maxValue;

        // O 최대값의 92% 기준으로 너비 계산
        int marginEnd = (int) layoutWidth - iconImage.getWidth();
        float newWidth;
        // From 92% of max upward, including values above max, the bar is pinned to the full track
        // width minus one icon width.
        if (value < (maxValue * 0.92)) {
            if (unitText.getLayoutParams() != unitTextParams) {
                unitText.setLayoutParams(unitTextParams);
            }
            newWidth = rate * marginEnd;
        } else {
            // O 단위가 '분'이 아닌 경우 단위 텍스트 마진 설정
            if (!context.getString(R.string.day_minute).equals(unit)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The end margin is 70 raw pixels, not dp, and is only applied when the unit is
                // not the minute string.
                params.setMargins(0, 0, 70, 0);
                unitText.setLayoutParams(params);
            }
            newWidth = marginEnd;
        }

        // O 프로그레스 프레임 및 썸 크기 설정
        ViewGroup.LayoutParams progressFrameParams = progressFrame.getLayoutParams();
        ViewGroup.LayoutParams progressThumbParams = progressThumb.getLayoutParams();
        int extraMargin = (int) (iconImage.getWidth() * 1.5);

        // At zero both views get 1.5 icon widths, e.g. 60px for a 40px icon, so the icon still
        // sits at the start of the track.
        if (value != 0) {
            progressFrameParams.width = (int) (newWidth + extraMargin) - (iconImage.getWidth() / 2);
            progressThumbParams.width = (int) (newWidth + extraMargin) - iconImage.getWidth();

            progressFrame.setLayoutParams(progressFrameParams);
            progressThumb.setLayoutParams(progressThumbParams);
        } else {
            progressFrameParams.width = extraMargin;
            progressThumbParams.width = extraMargin;

            progressFrame.setLayoutParams(progressFrameParams);
            progressThumb.setLayoutParams(progressThumbParams);
        }
    }

    /**
     * 타이틀 설정
     * @param title 타이틀 문자열
     */
    public void setTitle(String title) {
        this.title = title;
        this.titleText.setText(title);
    }

    /**
     * 최소값 설정
     * @param minValue 최소값
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        this.minValueText.setText(String.valueOf(minValue));
    }


    /**
     * 최대값 설정
     * @param maxValue 최대값
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.INSTANCE.convertDpToPixel(100), FrameLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.END;

        String maxString;
        if (context.getString(R.string.day_minute).equals(unit)) {
            if (maxValue >= 60) {
                // Maxima of an hour or more are split, e.g. 135 gives "2", the hour string, "15",
                // then the minute string, and 60 gives "1", hour, "0", minute.
                int hour = maxValue / 60;
                int minute = maxValue % 60;
                maxString = hour + context.getString(R.string.day_hour) + minute + context.getString(R.string.day_minute);
            }
            else {
                maxString = maxValue + context.getString(R.string.day_minute);
            }
            this.maxValueText.setText(maxString);
        }
        else {
            // Other units get grouping, e.g. 12500 is shown as "12,500".
            maxString = MathUtil.INSTANCE.toNumFormatObject(maxValue, "#,###", "0");
            this.maxValueText.setText(maxString);
        }

        // O 텍스트 길이가 일정 이상일 경우 레이아웃 조정
        Rect bounds = new Rect();
        TextPaint textPaint = this.maxValueText.getPaint();
        textPaint.getTextBounds(maxString, 0, maxString.length(), bounds);
        int widthValue = bounds.width();

        // Labels wider than 30dp get a fixed 100dp box aligned to the end.
        if (widthValue > DisplayUtil.INSTANCE.convertDpToPixel(30)) {
            maxValueLayout.setGravity(Gravity.END);
            maxValueLayout.setLayoutParams(textViewLayoutParams);
        }
    }

    /**
     * 값 설정
     * @param value 현재 값
     */
    public void setValue(float value) {
        this.value = value;
        if (!context.getString(R.string.day_minute).equals(unit)) {
            // Zero is written as a plain "0" instead of going through the formatter.
            this.valueText.setText(value != 0 ? MathUtil.INSTANCE.toNumFormatObject(value, "#,###", "0") : String.valueOf(0));
        } else {
            // O '시간' 레이아웃 처리
            if (value >= 60) {
                this.hourLayout.setVisibility(VISIBLE);
            } else {
                this.hourLayout.setVisibility(GONE);
                this.valueText.setText(String.valueOf((int) value));
            }

            // The int casts drop fractions, e.g. 135.7 shows hour 2 and minute 15. Below 60 the
            // hour is 0.
            int hour = (int) value / 60;
            int minute = (int) value % 60;

            this.hourText.setText(String.valueOf(hour));
            this.valueText.setText(String.valueOf(minute));

            // O 값이 0인 경우 확장 기능 비활성화
            if (value == 0){
                setIsExpandable(false);
            }
            else {
                setIsExpandable(true);
            }
        }
    }

    /**
     * 단위 설정
     * @param unit 단위 문자열
     */
    public void setUnit(String unit) {
        this.unit = unit;
        this.unitText.setText(unit);
    }

    /**
     * 아이콘 설정
     * @param drawable 아이콘 리소스
     */
    public void setIconImage(int drawable) {
        this.iconImage.setBackground(ContextCompat.getDrawable(context, drawable));
    }

    /**
     * 정보 버튼 가시성 설정
     * @param state 가시성 상태
     */
    public void setIvInfoVisible(boolean state) {
        if (state) {
            infoButton.setVisibility(VISIBLE);
        }
        else
            infoButton.setVisibility(GONE);
    }

    /**
     * 확장 토글 처리
     */
    private void toggleExpand() {
        // With no list set, or an empty one, tapping the toggle does nothing.
        if (exerciseList == null || exerciseList.isEmpty()) {
            // O 운동 리스트가 비어 있을 경우 처리하지 않음
            return;
        }
        // O 확장/축소 상태 전환
        if (expandLayout.getVisibility() == View.VISIBLE) {
            expandLayout.setVisibility(View.GONE);
            arrowIcon.setSelected(false); // O 아이콘 상태 업데이트
        } else {
            // The height is recomputed just before the list is shown, so it is sized to its
            // current rows when it opens.
            CommonUtil.INSTANCE.setListViewHeightBasedOnChildren(exerciseListView);
            expandLayout.setVisibility(View.VISIBLE);
            arrowIcon.setSelected(true); // O 아이콘 상태 업데이트
        }
    }

    /**
     * 확장 가능 상태 설정
     * @param state 확장 가능 상태
     */
    public void setIsExpandable(boolean state) {
        if (state) {
            expandToggle.setVisibility(VISIBLE);
        }
        else {
            expandToggle.setVisibility(GONE);
        }
    }

    /**
     * 정보 버튼 클릭 리스너 설정
     * @param listener 리스너 객체
     */
    public void setOnInfoClickListener(OnInfoClickListener listener) {
        this.infoClickListener = listener;
    }

    /**
     * 운동 리스트 설정
     * @param exerciseList 운동 리스트 데이터
     */
    public void setUnaExerciseList(List<ActivityExerciseDetailInfoModel.RS.DailyExerciseFitnessDetailInfo.ExerciseDetailInfoList> exerciseList) {
        // Kept for the empty check in toggleExpand. The adapter reads the same list.
        this.exerciseList = exerciseList;
        UnaExerciseListAdapter exerciseListAdapter = new UnaExerciseListAdapter(context, exerciseList); // O 어댑터 초기화
        exerciseListView.setAdapter(exerciseListAdapter); // O 리스트뷰에 어댑터 설정
        CommonUtil.INSTANCE.setListViewHeightBasedOnChildren(exerciseListView); // O 리스트뷰 높이 자동 설정
    }

    /**
     * 정보 버튼 클릭 리스너 인터페이스
     */
    public interface OnInfoClickListener {
        void onInfoClick();
    }

    /**
     * 운동 리스트를 담당하는 어댑터 클래스
     */
    private class UnaExerciseListAdapter extends BaseAdapter {
        private final Context context;
        private final List<ActivityExerciseDetailInfoModel.RS.DailyExerciseFitnessDetailInfo.ExerciseDetailInfoList> exerciseList;

        /**
         * 생성자: 어댑터 초기화
         * @param context 컨텍스트
         * @param exerciseList 운동 리스트
         */
        UnaExerciseListAdapter(Context context, List<ActivityExerciseDetailInfoModel.RS.DailyExerciseFitnessDetailInfo.ExerciseDetailInfoList> exerciseList) {
            this.context = context;
            this.exerciseList = exerciseList;
        }

        @Override
        public int getCount() {
            return exerciseList.size();
        }

        @Override
        public Object getItem(int position) {
            return exerciseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Every row reports disabled, so rows do not respond to clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Progress is this row's share of the outer maxValue read at bind time, e.g. 30
            // minutes of 60 gives 50, so setMaxValue must run before rows are bound.
            final ActivityExerciseDetailInfoModel.RS.DailyExerciseFitnessDetailInfo.ExerciseDetailInfoList item = exerciseList.get(position); // O 아이템 데이터 가져오기
            ExerciseViewHolder holder;

            if (convertView == null) {
                // O 아이템 레이아웃 초기화
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_row_item_day_exercise, parent, false);

                holder = new ExerciseViewHolder();
                holder.progressView = convertView.findViewById(R.id.itemProgressView);
                holder.nameText = convertView.findViewById(R.id.itemNameText);
                holder.minuteText = convertView.findViewById(R.id.itemMinuteText);

                // The holder keeps the lookups, so a recycled row is rebound without new
                // findViewById calls.
                convertView.setTag(holder); // O 뷰 홀더 저장
            } else {
                holder = (ExerciseViewHolder) convertView.getTag();
            }

            // O 데이터 설정
            holder.progressView.setProgress((item.getExerciseMinute() / maxValue) * 100);
            holder.nameText.setText(item.getExerciseName());
            // The %d format requires exerciseMinute to be an integer type.
            holder.minuteText.setText(String.format(AppUtil.INSTANCE.getLocale(), "%d%s", item.getExerciseMinute(), context.getString(R.string.day_minute)));

            return convertView;
        }
    }

    /**
     * 운동 아이템의 뷰를 관리하는 뷰 홀더 클래스
     */
    private class ExerciseViewHolder {
        private MealThreeNutrientProgressView progressView;
        private TextView nameText;
        private TextView minuteText;
    }
}
