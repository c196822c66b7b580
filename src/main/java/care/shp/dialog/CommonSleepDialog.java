/*
 * Shows a centered, dimmed dialog that lays out light, deep and total sleep durations as hours and
 * minutes, with two circular progress views for the deep and light shares of the total. Callers
 * construct it with a title and a callback, call the three setters, and then show it. onCreate
 * builds the window and reads the stored values once, through initViews and updateViews, so values
 * set after the dialog is first created are not redrawn. The left button and the back-key cancel
 * path both report onLeftClick to the callback.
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
import care.shp.common.customview.CustomCircleView;

public class CommonSleepDialog extends Dialog {
    private final Context context;

    private final String title;
    private final IDialog listener;

    private LinearLayout lightSleepLayout;
    private LinearLayout deepSleepLayout;

    private LinearLayout totalSleepLayout;
    private TextView lightHoursText;
    private TextView lightMinutesText;
    private TextView deepHoursText;
    private TextView deepMinutesText;
    private TextView totalHoursText;
    private TextView totalMinutesText;

    /**
     * Sleep durations are treated as minutes, because updateViews splits them with division and
     * remainder by 60.
     */
    private float lightSleep;
    private float deepSleep;
    private float totalSleep;

    public CommonSleepDialog(Context context, String title, IDialog listener) {
        super(context);
        this.context = context;

        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touching outside the dialog does not close it, so it closes only through the button or a
        // cancel such as the back key, and both of those notify the listener.
        this.setCanceledOnTouchOutside(false);
        // Android requires window features to be requested before content is added, so this call
        // has to stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A new LayoutParams replaces the window's attributes as a whole, so only centered
        // gravity, the dim flag and a 0.4 dim amount are set explicitly.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;

        if (getWindow() != null) {
            getWindow().setAttributes(params);
        }

        setContentView(R.layout.component_common_sleep);
        initViews();
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.txtComCommonDialogTitle);
        lightSleepLayout = findViewById(R.id.linComCommonSleepLight);
        deepSleepLayout = findViewById(R.id.linComCommonSleepDeep);
        lightHoursText = findViewById(R.id.txtComCommonSleepLightH);
        lightMinutesText = findViewById(R.id.txtComCommonSleepLightM);
        deepHoursText = findViewById(R.id.txtComCommonSleepDeepH);
        deepMinutesText = findViewById(R.id.txtComCommonSleepDeepM);
        totalSleepLayout = findViewById(R.id.linComCommonSleepTotal);
        totalHoursText = findViewById(R.id.txtComCommonSleepTotalH);
        totalMinutesText = findViewById(R.id.txtComCommonSleepTotalM);

        titleText.setVisibility(View.VISIBLE);

        // A null or empty title falls back to the string resource, so a caller can pass null.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.M020401304);
        }

        // 左Button设置
        updateViews();
        // The listener is called with no null check, here and in the cancel listener, so the
        // constructor must receive a non-null one.
        Button leftBtn = findViewById(R.id.btnComCommonDialogLeft);
        leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
                // dismiss() does not fire the OnCancelListener, so a button press calls
                // onLeftClick only once.
                CommonSleepDialog.this.dismiss();
            }
        });
        // 监听返回键
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onLeftClick();
            }
        });

    }

    /**
     * For each of deep, light and total, a value of 60 or more shows its layout with value/60 and
     * value%60, each truncated to int. For example, 135.7 gives hours 2 and minutes 15, because
     * 135.7 % 60 is 15.7. A value below 60 hides the layout and sets only the minutes text to the
     * truncated value.
     */
    private void updateViews() {
        if (getDeepSleep() >= 60) {
            deepSleepLayout.setVisibility(View.VISIBLE);
            deepHoursText.setText(String.valueOf((int) (getDeepSleep() / 60)));
            deepMinutesText.setText(String.valueOf((int) (getDeepSleep() % 60)));
        } else {
            deepSleepLayout.setVisibility(View.GONE);
            deepMinutesText.setText(String.valueOf((int) deepSleep));
        }

        if (getLightSleep() >= 60) {
            lightSleepLayout.setVisibility(View.VISIBLE);
            lightHoursText.setText(String.valueOf((int) (getLightSleep() / 60)));
            lightMinutesText.setText(String.valueOf((int) (getLightSleep() % 60)));
        } else {
            lightSleepLayout.setVisibility(View.GONE);
            lightMinutesText.setText(String.valueOf((int) (getLightSleep())));
        }

        if (getTotalSleep() >= 60) {
            totalSleepLayout.setVisibility(View.VISIBLE);
            totalHoursText.setText(String.valueOf((int) (getTotalSleep() / 60)));
            totalMinutesText.setText(String.valueOf((int) (getTotalSleep() % 60)));
        } else {
            totalSleepLayout.setVisibility(View.GONE);
            totalMinutesText.setText(String.valueOf((int) (getTotalSleep())));
        }

        LinearLayout deepCircleLayout = findViewById(R.id.linComCommonSleepCircleDeep);
        FrameLayout lightCircleLayout = findViewById(R.id.frmComCmmonSleepCircleLight);

        // Each call adds a new circle view to the containers, and updateViews runs once from
        // initViews.
        CustomCircleView deepCircle = new CustomCircleView(context);
        // The view receives a color resource id, not a resolved color value.
        deepCircle.setProgressColor(R.color.sleepCircleDeep);
        // The progress is a float ratio: deep 90 with total 360 gives 0.25. A total of 0 does not
        // throw and yields NaN or Infinity instead.
        deepCircle.setProgress(getDeepSleep() / getTotalSleep());
        deepCircleLayout.addView(deepCircle);

        CustomCircleView lightCircle = new CustomCircleView(context);
        lightCircle.setProgressColor(R.color.sleepCircleLight);
        lightCircle.setProgress(getLightSleep() / getTotalSleep());
        lightCircleLayout.addView(lightCircle);

    }

    public void setLightSleep(float value) {
        this.lightSleep = value;
    }

    private float getLightSleep() {
        return this.lightSleep;
    }

    public void setDeepSleep(float value) {
        this.deepSleep = value;
    }

    private float getDeepSleep() {
        return this.deepSleep;
    }

    public void setTotalSleep(float value) {
        this.totalSleep = value;
    }

    private float getTotalSleep() {
        return this.totalSleep;
    }

    /**
     * Has an empty default body, so a caller that ignores the close event can pass an anonymous
     * subclass with no overrides.
     */
    public static abstract class IDialog {
        public void onLeftClick() {

        }
    }

}
