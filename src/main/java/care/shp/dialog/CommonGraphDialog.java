/*
 * Shows a bar graph of values under a headline number and closes through one cancel button.
 * setValue, setDayValue, setMaxValue and setIntake must be called before show, because initViews
 * reads those fields once in onCreate. The title chooses the unit label and how the total is
 * derived, and each bar's percent is its value divided by that total. Period "D" draws daily bars,
 * or meal-labelled bars when weeklyMode is set; any other period draws one bar per dayLabels
 * entry. The cancel button and cancelling both call listener.onLeftClick.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.services.dashboard.home.customview.HomeDailyGraphView;
import care.shp.services.dashboard.home.customview.HomeWeeklyGraphView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonGraphDialog extends Dialog {
    private final Context context;
    private final IDialog listener;
    private final String title;
    private final String period;
    /**
     * Must be non-null before show when period is "D", since the drawing loop reads values.size().
     */
    private List<Float> values;
    /**
     * Read only for non-"D" periods, and needs at least as many entries as values.
     */
    private List<String> dayLabels;
    private String[] mealLabels;
    /**
     * 0 means no target; when non-zero it replaces the total in the headline.
     */
    private int maxValue;
    private boolean weeklyMode;

    public CommonGraphDialog(Context context, String title, String period, IDialog listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.period = period;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4F;
        if (getWindow() != null)
            this.getWindow().setAttributes(params);
        this.setContentView(R.layout.dialog_common_graph);
        // Six fixed labels, indexed by bar position in intake mode, so values may hold at most six
        // entries there.
        mealLabels = new String[]{"아침", "점심", "저녁", "야식", "간식", "음주"};
        initViews();
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvIntake = findViewById(R.id.tv_intake);
        TextView tvAmountOfAll = findViewById(R.id.tv_kcal);
        tvTitle.setVisibility(View.VISIBLE);

        // An empty or null title falls back to the enter_band_name string.
        if (!TextUtils.isEmpty(this.title)) {
            tvTitle.setText(this.title);
        } else {
            tvTitle.setText(R.string.enter_band_name);
        }

        // The unit label is chosen by comparing title with string resources; the sleep title
        // reuses the exercise unit sentence, and other titles keep the layout's default text.
        if (context.getString(R.string.activity_exercise_title).equals(title)) {
            tvAmountOfAll.setText(context.getString(R.string.activity_exercise_unit_sentence));
        } else if (context.getString(R.string.activity_step_title).equals(title)) {
            tvAmountOfAll.setText(context.getString(R.string.activity_step_title));
        } else if (context.getString(R.string.activity_water_title).equals(title)) {
            tvAmountOfAll.setText(context.getString(R.string.drink_water_unit));
        } else if (context.getString(R.string.activity_sleep_title).equals(title)) {
            tvAmountOfAll.setText(context.getString(R.string.activity_exercise_unit_sentence));
        }

        FrameLayout dailyFrameLayout = findViewById(R.id.daily);
        LinearLayout dailyLinearLayout = findViewById(R.id.daily_graph_container);
        FrameLayout weeklyFrameLayout = findViewById(R.id.weekly);
        LinearLayout weeklyLinearLayout = findViewById(R.id.weekly_graph_container);

        // Total depends on title and period: daily steps use the largest value, daily water uses
        // today's amount from the database, and exercise uses the larger of maxValue and the
        // largest value. Anything else sums all entries except -1, for example [100, -1, 300]
        // gives 400.
        float total = 0;
        if (values != null && !values.isEmpty()) {
            float percentTargetValue = 0;

            for (int i = 0; i < values.size(); i++) {
                if (percentTargetValue < values.get(i)) {
                    percentTargetValue = values.get(i);
                }
                if (context.getString(R.string.activity_step_title).equals(title) && "D".equals(period)) {
                    total = Collections.max(values);
                } else if (context.getString(R.string.activity_water_title).equals(title) && "D".equals(period)) {
                    total = SHPApplication.getInstance().getDB().getWaterDrunk(CommonUtil.getTodayDate());
                } else if (context.getString(R.string.activity_exercise_title).equals(title)) {
                    // For example, maxValue 500 with a largest value of 300 gives total 500, so
                    // the bars scale against the target rather than the peak.
                    if (maxValue >= Collections.max(values)) {
                        total = maxValue;
                    } else {
                        total = Collections.max(values);
                    }
                } else {
                    if (values.get(i) != -1) {
                        total = total + values.get(i);
                    }
                }
            }
        }
        // Formats with "#,###", so 12345 shows as "12,345".
        if (maxValue != 0) {
            tvIntake.setText(CommonUtil.toNumFormatObject(maxValue, "#,###", "0"));
        } else {
            tvIntake.setText(CommonUtil.toNumFormatObject(total, "#,###", "0"));
        }

        if ("D".equals(period)) {
            dailyFrameLayout.setVisibility(View.VISIBLE);
            weeklyFrameLayout.setVisibility(View.GONE);
            for (int i = 0; i < values.size(); i++) {
                if (!weeklyMode) {
                    // Percent is truncated by the int cast: 150 of 400 is 37.5, drawn as 37.
                    float percent = values.get(i) / total * 100;
                    // Entries 6, 12 and 18 use the circular_daily_select drawable; the rest use
                    // circular_daily.
                    if (i == 6 || i == 12 || i == 18) {
                        dailyLinearLayout.addView(new HomeDailyGraphView(context, (int) percent, R.drawable.circular_daily_select));
                    } else {
                        dailyLinearLayout.addView(new HomeDailyGraphView(context, (int) percent, R.drawable.circular_daily));
                    }

                } else {
                    // In intake mode the daily frame is hidden and the weekly frame shown, then
                    // each value gets a meal label by position.
                    dailyFrameLayout.setVisibility(View.GONE);
                    weeklyFrameLayout.setVisibility(View.VISIBLE);
                    float percent = values.get(i) / total * 100;
                    weeklyLinearLayout.addView(new HomeWeeklyGraphView(context, (int) percent, Arrays.asList(mealLabels).get(i)));
                }
            }
        } else {
            dailyFrameLayout.setVisibility(View.GONE);
            weeklyFrameLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < values.size(); i++) {
                // Each bar is labelled by the dayLabels entry at the same position.
                float percent = values.get(i) / total * 100;
                weeklyLinearLayout.addView(new HomeWeeklyGraphView(context, (int) percent, dayLabels.get(i)));
            }
        }

        Button btnCancel = findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLeftClick();
                CommonGraphDialog.this.dismiss();
            }
        });
        // Cancelling reports the same onLeftClick as the cancel button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onLeftClick();
            }
        });
    }

    public void setValue(List<Float> value) {
        this.values = value;
    }

    public void setDayValue(List<String> value) {
        this.dayLabels = value;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setIntake(boolean isIntake) {
        // True selects the meal-labelled layout when period is "D"; it has no effect for other
        // periods.
        this.weeklyMode = isIntake;
    }

    /**
     * An abstract class with an empty default, so callers override onLeftClick only if they need
     * it.
     */
    public static abstract class IDialog {
        public void onLeftClick() {
        }
    }
}
