/*
 * Shows the home dashboard's health summary: the intake and consumed graph, the water, step and
 * sleep rings, the body-condition cards and up to three quick-menu shortcuts, and routes taps to
 * diary, meal, exercise, web and dialog screens. The dashboard response arrives first as a
 * fragment argument and is bound in onCreateView; refresh() later fetches a new one from the
 * server through dashboardListener, which stores goals in preferences and then rebinds. The chart
 * listeners turn popup-chart responses into value and label lists for showGraphDialog, and
 * graphDialogShown keeps more than one graph dialog from opening at once. Every listener that gets
 * refresh=true resends the model kept in its matching field, so each request model must be stored
 * in that field before it is sent. Screens started for a result come back through
 * onActivityResult, which either refreshes, binds the stored response or forwards a meal-search
 * keyword.
 */
package care.shp.services.dashboard.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.ble.ui.activity.BluetoothLeCheckUpActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.customview.CustomCircleView;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonDialog;
import care.shp.dialog.CommonGraphDialog;
import care.shp.dialog.CommonInputUserInfoDialog;
import care.shp.dialog.CommonInputWaterDialog;
import care.shp.dialog.CommonMealTimerDialog;
import care.shp.dialog.CommonSleepDialog;
import care.shp.interfaces.IBandDataListener;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.model.server.HomeDashboardModel;
import care.shp.model.server.HomeIntakePopUpChartModel;
import care.shp.model.server.HomeSleepPopUpChartModel;
import care.shp.model.server.HomeStepPopUpChartModel;
import care.shp.model.server.HomeWaterPopUpChartModel;
import care.shp.model.server.QuickMenuList;
import care.shp.model.server.RegisterMealTimerModel;
import care.shp.server.RequestManager;
import care.shp.services.auth.activity.UserReAgreeTermsActivity;
import care.shp.services.dashboard.activity.activity.ActivityExerciseInputDetailActivity;
import care.shp.services.dashboard.activity.activity.GroundActivity;
import care.shp.services.dashboard.diary.activity.DiaryActivity;
import care.shp.services.dashboard.home.customview.MyHealthView;
import care.shp.services.dashboard.meal.activity.MealInputActivity;
import care.shp.services.dashboard.meal.activity.MealSearchFoodActivity;
import care.shp.services.menu.activity.MyBodyDetailActivity;
import care.shp.services.menu.activity.SettingBandTwoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Needs a GroundActivity host, because both onAttach overloads cast the context to it and later
 * code calls its action bar and lifecycle checks.
 */
public class MyHealthFragment extends Fragment implements View.OnClickListener {

    /**
     * Turns message codes into short toasts on the host activity. It holds the fragment only
     * weakly, so a pending message does not keep a destroyed fragment alive.
     */
    public static final class ToastHandler extends Handler {
        /**
         * Cleared once the fragment is garbage-collected; handleMessage then drops the message.
         */
        private final WeakReference<MyHealthFragment> fragmentRef;

        ToastHandler(MyHealthFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null here means the fragment is gone, and the message is ignored.
            MyHealthFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Code 0 and code 1 show the same two string resources that connectBand uses for
                // its connected branch and its reconnect branch; any other code does nothing.
                switch (msg.what) {
                    case 0:
                        // Skips the toast when the fragment is not attached, since the activity's
                        // resources and window may no longer be usable.
                        if (fragment.activity != null && fragment.isAdded()) {
                            // Posting to the UI thread lets the handler be driven from a non-UI
                            // looper without breaking the Toast call.
                            fragment.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(fragment.activity,
                                            fragment.activity.getResources().getString(2131624834),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                        return;
                    case 1:
                        if (fragment.activity != null && fragment.isAdded()) {
                            fragment.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(fragment.activity,
                                            fragment.activity.getResources().getString(2131624835),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Request code for web pages opened by moveWebView; a RESULT_OK return refreshes the
     * dashboard.
     */
    private static final int REQUEST_CODE_WEB_DIARY = 10;
    /**
     * Request code for meal input; shares the refresh-on-OK branch with the web code in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_INPUT_MEAL = 18;
    /**
     * Request code for the food search screen, whose keyword result is passed on to meal input.
     */
    private static final int REQUEST_SEARCH_MEAL_INPUT = 13;
    /**
     * Request code for exercise input. onActivityResult has no branch for it, so its result does
     * not trigger anything here.
     */
    private static final int REQUEST_CODE_INPUT_EXERCISE = 30;
    /**
     * Request code for the terms re-agreement screen; a result other than OK closes the host
     * activity.
     */
    private static final int REQUEST_RE_AGREE_TERMS = 19;

    /**
     * Kept so dashboardListener can resend the same request when it is told to refresh.
     */
    private HomeDashboardModel dashboardModel;
    /**
     * Each chart model field pairs with the listener of the same kind, which resends it on
     * refresh.
     */
    private HomeStepPopUpChartModel stepChartModel;
    private HomeWaterPopUpChartModel waterChartModel;
    private HomeSleepPopUpChartModel sleepChartModel;
    private HomeIntakePopUpChartModel intakeChartModel;
    /**
     * Set by requestMealTimer before sending, so mealTimerListener can resend it.
     */
    private RegisterMealTimerModel mealTimerModel;

    private LinearLayout quickMenuFirstLayout;
    private LinearLayout quickMenuSecondLayout;
    private LinearLayout quickMenuThirdLayout;

    private TextView quickMenuFirstText;
    private TextView quickMenuSecondText;
    private TextView quickMenuThirdText;
    private TextView exerciseText;
    private TextView mentText;

    //body condition
    private LinearLayout bodyValueLayout;
    private LinearLayout bodyEmptyLayout;
    private LinearLayout bmiValueLayout;
    private LinearLayout bmiEmptyLayout;
    private ImageView bmiIcon;
    private LinearLayout weightValueLayout;
    private LinearLayout weightEmptyLayout;
    private ImageView weightIcon;
    private LinearLayout bloodPressureValueLayout;
    private LinearLayout bloodPressureEmptyLayout;
    private ImageView bloodPressureIcon;
    private LinearLayout glucoseValueLayout;
    private LinearLayout glucoseEmptyLayout;
    private ImageView glucoseIcon;
    private LinearLayout liverValueLayout;
    private LinearLayout liverEmptyLayout;
    private ImageView liverFnIcon;
    private LinearLayout cholesterolValueLayout;
    private LinearLayout cholesterolEmptyLayout;
    private ImageView cholesterolIcon;

    private LinearLayout profileSetupLayout;
    private View profileSetupDivider;

    private MyHealthView healthView;
    private FrameLayout waterRingFrame;
    private FrameLayout stepRingFrame;
    private FrameLayout sleepRingFrame;
    private CustomCircleView waterRingView;
    private CustomCircleView stepRingView;
    private CustomCircleView sleepRingView;
    private TextView waterText;
    private TextView stepText;
    private TextView sleepText;
    private TextView intakeText;
    private TextView consumedText;

    private GroundActivity activity;
    /**
     * The dashboard response being shown; it is replaced on each successful fetch and rebound
     * after terms re-agreement.
     */
    private HomeDashboardModel.RS dashboardData;


    /**
     * Holds the three quick-menu slot layouts in display order; index i here matches index i in
     * quickMenuTexts and quickMenuItems.
     */
    private List<LinearLayout> quickMenuLayouts;
    private List<TextView> quickMenuTexts;
    /**
     * Only the quick-menu entries whose value is "Y", in list order; slot i shows entry i.
     */
    private List<QuickMenuList> quickMenuItems;
    /**
     * Goal and actual values from the intake and consumed sections; its maximum sets the graph's
     * vertical scale.
     */
    private List<Integer> graphValues;
    /**
     * Full quick-menu list, including entries not shown. Entry 0 is read as the exercise
     * definition by startExerciseInput and bindQuickMenu.
     */
    private List<QuickMenuList> quickMenu;

    private RequestManager requestManager;
    /**
     * True while a graph or sleep dialog is open. It is cleared only by that dialog's left button,
     * and it blocks any new graph dialog until then.
     */
    private boolean graphDialogShown;
    public ToastHandler toastHandler = new ToastHandler(this);
    /**
     * Graph period code: "D" in showGraphDialog selects value-only graphs, and "W" in
     * intakeChartListener selects per-day labels. It is set to "D" in onCreate.
     */
    private String graphType;
    /**
     * Tells showGraphDialog to mark the graph as intake. Only intakeChartListener sets it to true,
     * and the other chart listeners reset it.
     */
    private boolean intakeGraph;
    /**
     * Input-method code for meal entry, read from the "mealInptTyp" quick-menu entry; "C06202"
     * sends meal taps to the food search screen.
     */
    private String mealInputType;

    /**
     * Stores the dashboard response as a serializable argument under the key "activity", which
     * onCreate reads back so the data survives fragment re-creation.
     */
    public static MyHealthFragment newInstance(HomeDashboardModel.RS activity) {
        MyHealthFragment fragment = new MyHealthFragment();
        Bundle args = new Bundle();
        args.putSerializable("activity", activity);

        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the argument response and sets up the per-instance state. The four lists are created
     * only when arguments exist, and onCreateView relies on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dashboardData = (HomeDashboardModel.RS) getArguments().getSerializable("activity");
            // Starts graphs in the "D" mode that showGraphDialog checks.
            graphType = "D";
            requestManager = SHPApplication.getInstance().getRequestManager();
            if (dashboardData != null) {
                // Seeds the full quick-menu list from the response; onResume replaces it with the
                // stored list when one exists.
                quickMenu = dashboardData.quickMenuList;
            }
            quickMenuItems = new ArrayList<>();
            quickMenuLayouts = new ArrayList<>();
            quickMenuTexts = new ArrayList<>();
            graphValues = new ArrayList<>();
        }

        // A band connection attempt runs only when there was dashboard data to show. It reads
        // preferences through the activity set in onAttach, which runs before onCreate.
        if (dashboardData != null) {
            connectBand();
        }
    }

    /**
     * Both onAttach overloads store the host, so the activity field is set whichever overload the
     * platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (GroundActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GroundActivity) activity;
    }

    /**
     * Looks up every view, fills the slot lists in order, binds the argument response and wires
     * the taps. Binding comes before the listeners are attached, but it needs the lists from
     * onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427418, container, false);

        LinearLayout exerciseInputLayout = view.findViewById(R.id.llay_home_dashboard_exercise_input);
        LinearLayout mealInputLayout = view.findViewById(R.id.llay_home_dashboard_meal_input);
        LinearLayout bluetoothLayout = view.findViewById(R.id.llay_home_dashboard_bluetooth);

        quickMenuFirstLayout = view.findViewById(R.id.llay_home_dashboard_quick_menu_first);
        quickMenuSecondLayout = view.findViewById(R.id.llay_home_dashboard_quick_menu_second);
        quickMenuThirdLayout = view.findViewById(R.id.llay_home_dashboard_quick_menu_third);

        LinearLayout diaryLayout = view.findViewById(R.id.llay_home_dashboard_diary);

        quickMenuFirstText = view.findViewById(R.id.tv_home_dashboard_quick_first_menu);
        quickMenuSecondText = view.findViewById(R.id.tv_home_dashboard_quick_second_menu);
        quickMenuThirdText = view.findViewById(R.id.tv_home_dashboard_quick_third_menu);
        exerciseText = view.findViewById(R.id.tv_home_dashboard_exercise_input);

        profileSetupLayout = view.findViewById(R.id.llay_home_dashboard_profile_setup);
        // The profile-setup message is found inside its own container, not the root view, because
        // it sits within profileSetupLayout.
        LinearLayout userInfoLayout = profileSetupLayout.findViewById(R.id.llay_profile_setup_message);

        profileSetupDivider = view.findViewById(R.id.divider_home_dashboard_home_visible_diary);

        // Clearing first keeps the lists at three entries when the view is recreated on the same
        // fragment instance, for example on return from the back stack.
        quickMenuLayouts.clear();
        quickMenuTexts.clear();
        // The add order sets slot order: first, second, third must line up with quickMenuItems
        // indexes in bindQuickMenu and onClick.
        quickMenuLayouts.add(quickMenuFirstLayout);
        quickMenuLayouts.add(quickMenuSecondLayout);
        quickMenuLayouts.add(quickMenuThirdLayout);

        quickMenuTexts.add(quickMenuFirstText);
        quickMenuTexts.add(quickMenuSecondText);
        quickMenuTexts.add(quickMenuThirdText);

        // body condition layout
        bodyEmptyLayout = view.findViewById(R.id.llay_home_dashboard_body_condition_empty);
        bodyValueLayout = view.findViewById(R.id.llay_home_dashboard_body_condition_value);

        mentText = view.findViewById(R.id.tv_home_dashboard_ment);

        //dashboard my health
        healthView = view.findViewById(R.id.myHealthView);

        waterRingFrame = view.findViewById(R.id.frlay_home_dashboard_water_ring);
        stepRingFrame = view.findViewById(R.id.frlay_home_dashboard_step_ring);
        sleepRingFrame = view.findViewById(R.id.frlay_home_dashboard_sleep_ring);

        waterText = view.findViewById(R.id.tv_home_dashboard_water);
        stepText = view.findViewById(R.id.tv_home_dashboard_step);
        sleepText = view.findViewById(R.id.tv_home_dashboard_sleep);
        intakeText = view.findViewById(R.id.tv_home_dashboard_my_health_graph_intake_value);
        consumedText = view.findViewById(R.id.tv_home_dashboard_my_health_graph_consumed_value);

        //body
        bmiIcon = view.findViewById(R.id.imgv_home_dashboard_bmi_icon);
        bmiEmptyLayout = view.findViewById(R.id.llay_home_dashboard_bmi_empty);
        bmiValueLayout = view.findViewById(R.id.llay_home_dashboard_bmi_value);

        weightIcon = view.findViewById(R.id.imgv_home_dashboard_weight_icon);
        weightEmptyLayout = view.findViewById(R.id.llay_home_dashboard_weight_empty);
        weightValueLayout = view.findViewById(R.id.llay_home_dashboard_weight_value);

        bloodPressureIcon = view.findViewById(R.id.imgv_home_dashboard_blood_press_icon);
        bloodPressureEmptyLayout = view.findViewById(R.id.llay_home_dashboard_blood_press_empty);
        bloodPressureValueLayout = view.findViewById(R.id.llay_home_dashboard_blood_press_value);

        glucoseEmptyLayout = view.findViewById(R.id.llay_home_dashboard_glu_empty);
        glucoseIcon = view.findViewById(R.id.imgv_home_dashboard_glu_icon);
        glucoseValueLayout = view.findViewById(R.id.llay_home_dashboard_glu_value);

        liverFnIcon = view.findViewById(R.id.imgv_home_dashboard_liver_fn_icon);
        liverEmptyLayout = view.findViewById(R.id.llay_home_dashboard_liver_fn_empty);
        liverValueLayout = view.findViewById(R.id.llay_home_dashboard_liver_fn_value);

        cholesterolIcon = view.findViewById(R.id.imgv_home_dashboard_cholesterol_icon);
        cholesterolEmptyLayout = view.findViewById(R.id.llay_home_dashboard_cholesterol_empty);
        cholesterolValueLayout = view.findViewById(R.id.llay_home_dashboard_cholesterol_value);

        // Binds the response passed as an argument. A null response leaves the views as inflated
        // until refresh() fetches one.
        bindDashboard(dashboardData);

        exerciseInputLayout.setOnClickListener(this);
        mealInputLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        bodyEmptyLayout.setOnClickListener(this);

        quickMenuFirstLayout.setOnClickListener(this);
        quickMenuSecondLayout.setOnClickListener(this);
        quickMenuThirdLayout.setOnClickListener(this);
        diaryLayout.setOnClickListener(this);
        bmiValueLayout.setOnClickListener(this);

        weightValueLayout.setOnClickListener(this);
        bloodPressureValueLayout.setOnClickListener(this);
        glucoseValueLayout.setOnClickListener(this);
        liverValueLayout.setOnClickListener(this);
        cholesterolValueLayout.setOnClickListener(this);

        bmiEmptyLayout.setOnClickListener(this);
        weightEmptyLayout.setOnClickListener(this);
        bloodPressureEmptyLayout.setOnClickListener(this);
        glucoseEmptyLayout.setOnClickListener(this);
        liverEmptyLayout.setOnClickListener(this);
        cholesterolEmptyLayout.setOnClickListener(this);

        userInfoLayout.setOnClickListener(this);

        // Both calorie numbers open the diary with no diaryType extra, while each ring below
        // passes its own diaryType value.
        intakeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DiaryActivity.class);
                startActivity(intent);
            }
        });

        consumedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DiaryActivity.class);
                startActivity(intent);
            }
        });

        waterRingFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DiaryActivity.class);
                intent.putExtra("diaryType", 33);
                startActivity(intent);
            }
        });

        stepRingFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DiaryActivity.class);
                intent.putExtra("diaryType", 22);
                startActivity(intent);
            }
        });

        sleepRingFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DiaryActivity.class);
                intent.putExtra("diaryType", 55);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Rebinds the stored quick menu, picks up the meal-input method and refreshes the band icon
     * and profile banner each time the fragment becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The stored list is read again on every use. If it is null, the quick menu keeps whatever
        // state it already had.
        if (PreferencesUtil.getQuickMenu(activity) != null) {
            bindQuickMenu(PreferencesUtil.getQuickMenu(activity));

            // Scans every entry, so if "mealInptTyp" appears more than once, the last match sets
            // mealInputType.
            for (int i = 0; i < PreferencesUtil.getQuickMenu(activity).size(); i++) {
                if ("mealInptTyp".equals(PreferencesUtil.getQuickMenu(activity).get(i).key)) {
                    mealInputType = PreferencesUtil.getQuickMenu(activity).get(i).value;
                }
            }
        }

        updateBandStatus();
        updateProfileSetupVisibility();
    }


    /**
     * Shows the profile-setup banner and its divider only when the profile's setup flag is "N";
     * any other non-empty value hides them. A null profile or an empty flag leaves visibility as
     * it was.
     */
    private void updateProfileSetupVisibility() {
        if (CommonUtil.getProfile(activity).profile != null && !TextUtils.isEmpty(CommonUtil.getProfile(activity).profile.prflSetYn)) {
            if ("N".equals(CommonUtil.getProfile(activity).profile.prflSetYn)) {
                profileSetupLayout.setVisibility(View.VISIBLE);
                profileSetupDivider.setVisibility(View.VISIBLE);
            } else {
                profileSetupLayout.setVisibility(View.GONE);
                profileSetupDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the action-bar band icon to connected only when the stored connected flag is true. With
     * no stored firmware info, or with firmware info but no connection, the icon is set the same
     * way: not connected.
     */
    private void updateBandStatus() {
        if (activity != null) {
            if (PreferencesUtil.getBandConnected(activity)) {
                activity.getCustomActionBar().setBandStatus(true);

            } else if (TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(activity))) {
                activity.getCustomActionBar().setBandStatus(false);
            } else {
                activity.getCustomActionBar().setBandStatus(false);
            }
        }
    }

    /**
     * Public entry point that starts a fresh dashboard fetch. Its result is bound later,
     * asynchronously, by dashboardListener.
     */
    public void refresh() {
        requestDashboard();
    }

    /**
     * Fills every dashboard view from one response; a null response is ignored. The rings are
     * rebuilt on each call, so calling it again does not stack old rings.
     */
    private void bindDashboard(HomeDashboardModel.RS dashboardData) {
        if (dashboardData != null) {
            // Cleared so the graph's maximum comes only from the response being bound.
            graphValues.clear();

            if (dashboardData.health != null) {
                // Each icon gets its drawable from the server status text; weight has no status
                // and always uses the same drawable that getStatusDrawable returns for "DEFAULT".
                bmiIcon.setBackgroundResource(getStatusDrawable(dashboardData.health.bmi.status));
                weightIcon.setBackgroundResource(2131231082);
                bloodPressureIcon.setBackgroundResource(getStatusDrawable(dashboardData.health.bloodPresure.status));
                glucoseIcon.setBackgroundResource(getStatusDrawable(dashboardData.health.glucose.status));
                liverFnIcon.setBackgroundResource(getStatusDrawable(dashboardData.health.liverFn.status));
                cholesterolIcon.setBackgroundResource(getStatusDrawable(dashboardData.health.cholesterol.status));
            }

            // Whole-number formatting with "0" as the fallback text, for example an intake of 1850
            // shows "1850".
            intakeText.setText(CommonUtil.toNumFormatObject(dashboardData.intake.value, "#", "0"));
            consumedText.setText(CommonUtil.toNumFormatObject(dashboardData.consumed.value, "#", "0"));

            if (!TextUtils.isEmpty(dashboardData.ment)) {
                // Selecting the text view lets a marquee ellipsize scroll the message, if the
                // layout sets one; an empty message leaves the previous text in place.
                mentText.setSelected(true);
                mentText.setText(dashboardData.ment);
            }

            // A section's goal and value count toward the scale only when its graph list has
            // points, so an empty section can't stretch the axis.
            if (dashboardData.intake.graph != null && !dashboardData.intake.graph.isEmpty()) {
                graphValues.add(dashboardData.intake.goal);
                graphValues.add(dashboardData.intake.value);
                healthView.setIntakeData(dashboardData.intake.graph);
            }

            if (dashboardData.consumed.graph != null && !dashboardData.consumed.graph.isEmpty()) {
                graphValues.add(dashboardData.consumed.goal);
                graphValues.add(dashboardData.consumed.value);
                healthView.setConsumedData(dashboardData.consumed.graph);
                // Heart-rate data is set only together with consumed data, after the consumed
                // graph is given.
                healthView.setHrmData();
            }

            // The largest of up to four numbers becomes the scale: goals 2000 and 500 with values
            // 1500 and 300 give a maximum of 2000.
            if (!graphValues.isEmpty()) {
                healthView.setMaxValue(Collections.max(graphValues));
            }

            CustomCircleView myHealthWaterRing = new CustomCircleView(activity);
            myHealthWaterRing.setStrokeWidth(8.0f);
            myHealthWaterRing.setProgressColor(2131099890);
            // Progress is a fraction of the stored water goal, which dashboardListener saves
            // before binding: 1500 drunk with a goal of 2000 gives 0.75.
            myHealthWaterRing.setProgress((float) dashboardData.water / (float) PreferencesUtil.getGoalIntakeWater(activity));
            // The old ring is removed by reference before the new one is added, and the field then
            // tracks the new ring for the next bind.
            waterRingFrame.removeView(waterRingView);
            waterRingFrame.addView(myHealthWaterRing);
            waterRingView = myHealthWaterRing;

            // Water is shown in thousands of the stored unit with one decimal: 1500 becomes "1.5",
            // and 1000 becomes "1".
            waterText.setText(CommonUtil.toNumFormatObject((float) dashboardData.water / 1000.0f, "#.#", "0"));

            CustomCircleView myHealthStepRing = new CustomCircleView(activity);
            myHealthStepRing.setStrokeWidth(8.0f);
            myHealthStepRing.setProgressColor(2131099893);
            // Steps as a fraction of the stored step goal: 6000 of 10000 gives 0.6.
            myHealthStepRing.setProgress((float) dashboardData.step / (float) PreferencesUtil.getGoalStepCount(activity));
            stepRingFrame.removeView(stepRingView);
            stepRingFrame.addView(myHealthStepRing);
            stepRingView = myHealthStepRing;

            // Grouped with thousands separators: 12345 shows as "12,345".
            stepText.setText(CommonUtil.toNumFormatObject(dashboardData.step, "#,###", "0"));

            // Builds today's sleep-mode window from the stored start and end times; the end time
            // is passed before the start time.
            Pair<Long, Long> times = CommonUtil.getSleepModeTime(
                    CommonUtil.getTodayDate(), PreferencesUtil.getSleepModeEndTime(activity), PreferencesUtil.getSleepModeStartTime(activity));

            // length of the sleep mode window in minutes
            long sleepTime = 0L;
            if (times != null) {
                // The window's two times are subtracted and divided by 60000 ms: an 8-hour window
                // of 28,800,000 ms gives 480 minutes. A null pair leaves the window at 0.
                sleepTime = (times.second - times.first) / 60000L;
            }

            CustomCircleView dashboardSleepRing = new CustomCircleView(activity);
            dashboardSleepRing.setStrokeWidth(8.0f);
            dashboardSleepRing.setProgressColor(2131099892);
            // Sleep minutes over the window length: 360 minutes in a 480-minute window gives 0.75.
            dashboardSleepRing.setProgress((float) dashboardData.sleep / (float) sleepTime);
            sleepRingFrame.removeView(sleepRingView);
            sleepRingFrame.addView(dashboardSleepRing);
            sleepRingView = dashboardSleepRing;

            // Minutes split into hours and remainder. For 135 minutes, 135 / 60 = 2.25 is cut to 2
            // by the cast, and 135 % 60 = 15, so the text reads " 2:15".
            float dueHour = dashboardData.sleep / 60f;
            float dueMin = dashboardData.sleep % 60;

            sleepText.setText(String.format(CommonUtil.getLocale(), " %01d:%02d", (int) dueHour, (int) dueMin));

            // The body-condition cards appear only when the response carries health data;
            // otherwise the single empty layout invites the first input.
            if (dashboardData.health != null) {
                bodyValueLayout.setVisibility(View.VISIBLE);
                bodyEmptyLayout.setVisibility(View.GONE);
                bindHealthData(dashboardData.health);
            } else {
                bodyValueLayout.setVisibility(View.GONE);
                bodyEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a status string to an icon. Null or empty gives 0. Three specific status strings each
     * get their own drawable, and "DEFAULT" or any other text gets the fallback drawable.
     */
    private int getStatusDrawable(String status) {
        int imageId = 0;
        if (!TextUtils.isEmpty(status)) {
            imageId = 2131231082;
            switch (status) {
                case "DEFAULT":
                    break;
                case "\uc815\uc0c1":
                    imageId = 2131231083;
                    break;
                case "\uc704\ud5d8":
                    imageId = 2131231081;
                    break;
                case "\uc8fc\uc758":
                    imageId = 2131231080;
                    break;
                default:
                    break;
            }
        }
        return imageId;
    }

    /**
     * Chooses among three band states. If connected, it asks for a sleep sync and shows the
     * connected toast. With no stored firmware info, it shows only a toast. Otherwise it requests
     * a reconnect using the stored version, MAC address and name.
     */
    private void connectBand() {
        if (PreferencesUtil.getBandConnected(activity)) {
            SHPApplication.getInstance().getBandTwoManager().requestGetUrbanSleepSync(false);
            Toast.makeText(activity, activity.getResources().getString(2131624834), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(activity))) {
            Toast.makeText(activity, activity.getResources().getString(2131624800), Toast.LENGTH_SHORT).show();
        } else {
            // The service and its band object are each checked for null, so the reconnect is
            // skipped quietly if either is not ready, while the toast still shows.
            if (SHPApplication.getInstance().getStepCounterService() != null) {
                if (SHPApplication.getInstance().getStepCounterService().getBand() != null) {
                    SHPApplication.getInstance().getStepCounterService().getBand()
                            .requestConnect(PreferencesUtil.getBandVersion(activity),
                                    PreferencesUtil.getBandMacAddress(activity),
                                    PreferencesUtil.getBandName(activity));
                }
            }
            Toast.makeText(activity, activity.getResources().getString(2131624835), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Hides all three slots, then shows one slot per "Y" entry, in list order, with that entry's
     * name and hot-key icon. Entries not marked "Y" never take a slot.
     */
    private void bindQuickMenu(List<QuickMenuList> quickMenu) {
        // Keeps the full list, not just the visible entries, because entry 0 also drives the
        // exercise shortcut.
        this.quickMenu = quickMenu;
        quickMenuItems.clear();
        for (int i = 0; i < quickMenuLayouts.size(); i++) {
            quickMenuLayouts.get(i).setVisibility(View.GONE);
        }

        for (QuickMenuList list : quickMenu) {
            if ("Y".equals(list.value)) {
                quickMenuItems.add(list);
            }
        }

        for (int i = 0; i < quickMenuItems.size(); i++) {
            quickMenuLayouts.get(i).setVisibility(View.VISIBLE);
            quickMenuTexts.get(i).setText(quickMenuItems.get(i).name);
            quickMenuTexts.get(i).setCompoundDrawablesWithIntrinsicBounds(0, CommonUtil.getHotKeyResource(quickMenuItems.get(i).key), 0, 0);
        }
        // The exercise button icon comes from the first entry of the full list, whether or not
        // that entry is marked "Y".
        exerciseText.setCompoundDrawablesWithIntrinsicBounds(0, CommonUtil.getExerciseResource(quickMenu.get(0).value), 0, 0);
    }

    /**
     * For each of six measurements, a value of exactly "None" shows the empty placeholder and
     * hides the icon; any other value, including null, shows the value layout and icon.
     */
    private void bindHealthData(HomeDashboardModel.RS.HealthData healthData) {

        if (!"None".equals(healthData.bmi.value)) {
            bmiValueLayout.setVisibility(View.VISIBLE);
            bmiEmptyLayout.setVisibility(View.GONE);
            bmiIcon.setVisibility(View.VISIBLE);
        } else {
            bmiValueLayout.setVisibility(View.GONE);
            bmiEmptyLayout.setVisibility(View.VISIBLE);
            bmiIcon.setVisibility(View.GONE);
        }

        if (!"None".equals(healthData.weight.value)) {
            weightValueLayout.setVisibility(View.VISIBLE);
            weightEmptyLayout.setVisibility(View.GONE);
            weightIcon.setVisibility(View.VISIBLE);
        } else {
            weightValueLayout.setVisibility(View.GONE);
            weightEmptyLayout.setVisibility(View.VISIBLE);
            weightIcon.setVisibility(View.GONE);
        }

        if (!"None".equals(healthData.bloodPresure.value)) {
            bloodPressureValueLayout.setVisibility(View.VISIBLE);
            bloodPressureEmptyLayout.setVisibility(View.GONE);
            bloodPressureIcon.setVisibility(View.VISIBLE);
        } else {
            bloodPressureValueLayout.setVisibility(View.GONE);
            bloodPressureEmptyLayout.setVisibility(View.VISIBLE);
            bloodPressureIcon.setVisibility(View.GONE);
        }

        if (!"None".equals(healthData.glucose.value)) {
            glucoseValueLayout.setVisibility(View.VISIBLE);
            glucoseEmptyLayout.setVisibility(View.GONE);
            glucoseIcon.setVisibility(View.VISIBLE);
        } else {
            glucoseValueLayout.setVisibility(View.GONE);
            glucoseEmptyLayout.setVisibility(View.VISIBLE);
            glucoseIcon.setVisibility(View.GONE);
        }

        if (!"None".equals(healthData.liverFn.value)) {
            liverValueLayout.setVisibility(View.VISIBLE);
            liverEmptyLayout.setVisibility(View.GONE);
            liverFnIcon.setVisibility(View.VISIBLE);
        } else {
            liverValueLayout.setVisibility(View.GONE);
            liverEmptyLayout.setVisibility(View.VISIBLE);
            liverFnIcon.setVisibility(View.GONE);
        }

        if (!"None".equals(healthData.cholesterol.value)) {
            cholesterolValueLayout.setVisibility(View.VISIBLE);
            cholesterolEmptyLayout.setVisibility(View.GONE);
            cholesterolIcon.setVisibility(View.VISIBLE);
        } else {
            cholesterolValueLayout.setVisibility(View.GONE);
            cholesterolEmptyLayout.setVisibility(View.VISIBLE);
            cholesterolIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds today's dashboard request from the locally stored step and water totals and sends it;
     * the reply goes to dashboardListener.
     */
    private void requestDashboard() {
        SHPApplication app = SHPApplication.getInstance();

        int bandStepCount;
        int waterDrunk;

        // Phone step counts are used only when the band is neither connected nor has stored
        // firmware info; any known band, connected or not, uses the band's step table.
        if (!PreferencesUtil.getBandConnected(activity) && TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(activity))) {
            bandStepCount = app.getDB().getBand().getMobileStepCount(CommonUtil.getTodayDate());
        } else {
            bandStepCount = app.getDB().getBand().getBandStepCount(CommonUtil.getTodayDate());
        }

        waterDrunk = app.getDB().getWaterDrunk(CommonUtil.getTodayDate());
        // The model is stored in a field before sending so a refresh reply can resend the same
        // request.
        dashboardModel = new HomeDashboardModel(CommonUtil.getTodayDate(), bandStepCount, waterDrunk);
        requestManager.sendRequest(activity, dashboardModel, dashboardListener);
    }

    /**
     * Handles the dashboard reply. On refresh it resends the stored model. Otherwise it stores the
     * response, saves goals and badge state, and either binds the dashboard or stops for terms
     * re-agreement.
     */
    private final IHTTPListener dashboardListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, dashboardModel, dashboardListener);
            } else {
                dashboardData = (HomeDashboardModel.RS) result;
                // A one-time notice: it shows when the server flag is "N" and the stored
                // preference is still unset, and the preference is set right away so the notice
                // doesn't repeat.
                if ("N".equals(dashboardData.checkWelstoryDB) && !PreferencesUtil.isCheckWelstoryDB(activity)) {
                    CommonUtil.showTitleDialog(activity,
                            activity.getResources().getString(2131624286),
                            activity.getResources().getString(2131624285),
                            null);
                    PreferencesUtil.setCheckWelstoryDB(activity, true);
                }

                // Goals are saved before bindDashboard runs, because ring progress divides by
                // these stored goals.
                PreferencesUtil.setGoalStepCount(activity, dashboardData.userGoal.goalWalkCount);
                PreferencesUtil.setGoalIntakeWater(activity, dashboardData.userGoal.goalIntakeWater);
                activity.getCustomActionBar().isRightMenuCoachingNBadge(dashboardData.newChngMsgYn);

                // When re-agreement is required, binding is held back; onActivityResult binds the
                // stored response only if the terms screen returns OK.
                if ("Y".equals(dashboardData.trmsReAgrmntYn)) {
                    showReAgreeTermsDialog();
                } else {
                    bindDashboard(dashboardData);
                }
            }
        }

        @Override
        public void onFail(String resultCode, String resultMessage, Object dataObject) {
            CommonUtil.showFailDialog(activity, resultCode, null);
        }
    };

    /**
     * Turns an intake chart reply into graph data. Weekly mode ("W") gives one value and one
     * two-character day label per entry. Any other mode gives six calorie slots keyed by meal
     * type.
     */
    private final IHTTPListener intakeChartListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, intakeChartModel, intakeChartListener);
            } else {
                HomeIntakePopUpChartModel.RS rs = (HomeIntakePopUpChartModel.RS) result;
                if (rs.data != null && !rs.data.isEmpty()) {
                    // Set only when there is data, so showGraphDialog marks the graph as intake.
                    intakeGraph = true;
                    if ("W".equals(graphType)) {
                        List<Float> dayValue = new ArrayList<>();

                        for (HomeIntakePopUpChartModel.RS.HomeActivityPopUpData data : rs.data) {
                            dayValue.add(data.intake);
                        }

                        List<String> dayList = new ArrayList<>();
                        for (int i = 0; i < rs.data.size(); i++) {
                            if (rs.data.get(i) != null) {
                                // The day label is the last two characters of the entry's date, so
                                // a date ending in "07" is labelled "07". A null entry gets the
                                // label "0".
                                dayList.add(rs.data.get(i).date.substring(rs.data.get(i).date.length() - 2, rs.data.get(i).date.length()));
                            } else {
                                dayList.add("0");
                            }
                        }
                        showGraphDialog(activity.getResources().getString(2131624446), dayValue, dayList);
                    } else {

                        // Six fixed slots in display order. Code C01305 fills slot 3 and C01304
                        // fills slot 4. A code that appears twice keeps the later value, and slots
                        // with no matching entry stay null.
                        Float[] value = new Float[6];
                        for (int i = 0; i < rs.data.size(); i++) {
                            if ("C01301".equals(rs.data.get(i).mealType)) {
                                value[0] = rs.data.get(i).intakeCalorie;
                            } else if ("C01302".equals(rs.data.get(i).mealType)) {
                                value[1] = rs.data.get(i).intakeCalorie;
                            } else if ("C01303".equals(rs.data.get(i).mealType)) {
                                value[2] = rs.data.get(i).intakeCalorie;
                            } else if ("C01305".equals(rs.data.get(i).mealType)) {
                                value[3] = rs.data.get(i).intakeCalorie;
                            } else if ("C01304".equals(rs.data.get(i).mealType)) {
                                value[4] = rs.data.get(i).intakeCalorie;
                            } else if ("C01308".equals(rs.data.get(i).mealType)) {
                                value[5] = rs.data.get(i).intakeCalorie;
                            }
                        }

                        // The list is a fixed-size view over the array, so the dialog sees null
                        // for any empty slot.
                        List<Float> dayValue = Arrays.asList(value);
                        showGraphDialog(activity.getResources().getString(2131624446), dayValue, null);

                    }
                }
            }
        }

        @Override
        public void onFail(String resultCode, String resultMessage, Object dataObject) {
            CommonUtil.showFailDialog(activity, resultCode, null);
        }
    };

    /**
     * Builds the step chart: each day's value adds band steps and phone steps (4000 + 1500 gives
     * 5500), labelled with the last two characters of the request date.
     */
    private final IHTTPListener stepChartListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, stepChartModel, stepChartListener);
            } else {
                HomeStepPopUpChartModel.RS rs = (HomeStepPopUpChartModel.RS) result;
                intakeGraph = false;
                if (rs.data != null && !rs.data.isEmpty()) {
                    List<Float> dayValue = new ArrayList<>();
                    List<String> dayList = new ArrayList<>();
                    for (HomeStepPopUpChartModel.RS.HomeActivityPopUpData data : rs.data) {
                        dayValue.add((float) (data.bandSteps + data.steps));
                        dayList.add(data.requestDate.substring(data.requestDate.length() - 2, data.requestDate.length()));
                    }

                    showGraphDialog(activity.getResources().getString(2131624449), dayValue, dayList);
                }
            }
        }

        @Override
        public void onFail(String resultCode, String resultMessage, Object dataObject) {
            CommonUtil.showFailDialog(activity, resultCode, null);
        }
    };

    /**
     * Builds the water chart with one value and one two-character date label per entry.
     */
    private final IHTTPListener waterChartListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, waterChartModel, waterChartListener);
            } else {
                HomeWaterPopUpChartModel.RS rs = (HomeWaterPopUpChartModel.RS) result;
                intakeGraph = false;
                if (rs.data != null && !rs.data.isEmpty()) {
                    List<Float> dayValue = new ArrayList<>();
                    List<String> dayList = new ArrayList<>();
                    for (HomeWaterPopUpChartModel.RS.HomeActivityPopUpData data : rs.data) {
                        // The bit test matches only positive zero; in that case the unencoded
                        // value is used instead, while negative zero and any non-zero value keep
                        // chckVlNmbr.
                        if (Float.floatToIntBits(data.chckVlNmbr) == 0) {
                            dayValue.add(data.unencdCheckVl);
                        } else {
                            dayValue.add(data.chckVlNmbr);
                        }

                        dayList.add(data.date.substring(data.date.length() - 2, data.date.length()));
                    }
                    showGraphDialog(activity.getResources().getString(2131624447), dayValue, dayList);
                }
            }
        }
    };

    /**
     * Shows the sleep breakdown dialog, where total sleep is deep plus light minutes (90 + 240
     * gives 330). It shares graphDialogShown with the graph dialogs, so only one of them can be
     * open.
     */
    private final IHTTPListener sleepChartListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, sleepChartModel, sleepChartListener);
            } else {
                HomeSleepPopUpChartModel.RS rs = (HomeSleepPopUpChartModel.RS) result;
                intakeGraph = false;
                if (rs != null) {
                    int totalSleepTime = rs.data.deepSleepMm + rs.data.lightSleepMm;
                    int deepSleepTime = rs.data.deepSleepMm;
                    int lightSleepTime = rs.data.lightSleepMm;

                    if (!graphDialogShown) {
                        CommonSleepDialog graphDialog = new CommonSleepDialog(activity, activity.getResources().getString(2131624448), new CommonSleepDialog.IDialog() {
                            @Override
                            public void onLeftClick() {
                                graphDialogShown = false;
                            }
                        });

                        graphDialog.setTotalSleep(totalSleepTime);
                        graphDialog.setLightSleep(lightSleepTime);
                        graphDialog.setDeepSleep(deepSleepTime);

                        // The dialog is shown, and the guard flag set, only while the host can
                        // still show windows; otherwise the flag stays false so a later reply can
                        // try again.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            graphDialog.show();
                            graphDialogShown = true;
                        }
                    }
                }
            }
        }
    };

    /**
     * Asks the user to re-agree to the terms. Agreeing opens the terms screen for a result, and
     * declining closes the host activity.
     */
    private void showReAgreeTermsDialog() {

        CommonDialog termsDialog = new CommonDialog(activity, getString(2131624250), getString(2131624248), getString(2131624996), new IDialogButtonListener() {
            @Override
            public void onRightClick() {
                Intent termsIntent = new Intent(activity, UserReAgreeTermsActivity.class);
                startActivityForResult(termsIntent, REQUEST_RE_AGREE_TERMS);
            }

            @Override
            public void onLeftClick() {
                activity.finish();
            }
        });

        if (!activity.isFinishing() && !activity.isDestroyed()) {
            termsDialog.setTitle(getString(2131624997));
            termsDialog.show();
        }
    }

    /**
     * The meal timer reply only resends on refresh; a plain success needs no view update.
     */
    private final IHTTPListener mealTimerListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object result, boolean refresh) {
            if (refresh) {
                requestManager.sendRequest(activity, mealTimerModel, mealTimerListener);
            }
        }

        @Override
        public void onFail(String resultCode, String resultMessage, Object dataObject) {
            CommonUtil.showFailDialog(activity, resultCode, null);
        }
    };

    /**
     * Dispatches taps on the fixed dashboard views. Quick-menu slots map to quickMenuItems by
     * position, value cards open detail screens by type code, and empty cards open input web
     * pages.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_home_dashboard_bluetooth:
                Intent bluetoothIntent = new Intent(activity, BluetoothLeCheckUpActivity.class);
                activity.startActivity(bluetoothIntent);
                return;
            case R.id.llay_home_dashboard_meal_input:
                // The input method read in onResume decides the screen: "C06202" opens food
                // search, whose keyword comes back through onActivityResult, and any other value,
                // including null, opens meal input directly.
                if ("C06202".equals(mealInputType)) {
                    Intent searchFoodIntent = new Intent(activity, MealSearchFoodActivity.class);
                    startActivityForResult(searchFoodIntent, REQUEST_SEARCH_MEAL_INPUT);
                } else {
                    Intent mealIntent = new Intent(activity, MealInputActivity.class);
                    // Started through the host activity, so its result is delivered to the
                    // activity's onActivityResult rather than straight to this fragment.
                    activity.startActivityForResult(mealIntent, REQUEST_CODE_INPUT_MEAL);
                }
                return;
            case R.id.llay_home_dashboard_exercise_input:

                // With a band connected, the band is asked whether it is already in exercise mode
                // before any input screen opens.
                if (PreferencesUtil.getBandConnected(activity)) {
                    SHPApplication.getInstance().getStepCounterService().getBand().requestExerciseStatus(new IBandDataListener() {
                        @Override
                        public void checkExerciseMode(final boolean isExerciseMode) {
                            // The band's answer is handled on the UI thread because it shows a
                            // dialog or starts an activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isExerciseMode) {
                                        // In exercise mode only a notice is shown and no input
                                        // screen opens.
                                        CommonUtil.showConfirmDialog(activity, activity.getResources().getString(2131624810), null);
                                    } else {
                                        startExerciseInput(false);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Without a band connection, input starts with the METs flag true; the band
                    // path passes false.
                    startExerciseInput(true);
                }
                return;
            case R.id.llay_home_dashboard_quick_menu_first:
                // The check only rules out an empty list; a slot tap maps to the item at the same
                // position that bindQuickMenu showed in that slot.
                if (!quickMenuItems.isEmpty()) {
                    handleQuickMenu(quickMenuItems.get(0));
                }
                return;
            case R.id.llay_home_dashboard_quick_menu_second:
                if (!quickMenuItems.isEmpty()) {
                    handleQuickMenu(quickMenuItems.get(1));
                }
                return;
            case R.id.llay_home_dashboard_quick_menu_third:
                if (!quickMenuItems.isEmpty()) {
                    handleQuickMenu(quickMenuItems.get(2));
                }
                return;
            case R.id.llay_home_dashboard_diary:
                Intent diaryIntent = new Intent(activity, DiaryActivity.class);
                startActivity(diaryIntent);
                return;

            case R.id.llay_profile_setup_message:
                showUserInfoDialog();
                return;
            case R.id.llay_home_dashboard_body_condition_empty:
                // The first-input page gets the stored first-input preference appended as the
                // isFirst query value.
                moveWebView("/web/healthcare/healthcareTotalInput.view?isFirst=" + (PreferencesUtil.getFirstBodyInput(activity)));
                return;
            // BMI and weight share detail type "C00711", and their empty cards open the same
            // obesity input page.
            case R.id.llay_home_dashboard_bmi_value:
                openBodyDetail("C00711");
                return;
            case R.id.llay_home_dashboard_bmi_empty:
                moveWebView("/web/healthcare/healthcareObesityInput.view");
                return;
            case R.id.llay_home_dashboard_blood_press_value:
                openBodyDetail("C00713");
                return;
            case R.id.llay_home_dashboard_blood_press_empty:
                moveWebView("/web/healthcare/healthcareBloodPressureInput.view");
                return;
            case R.id.llay_home_dashboard_glu_empty:
                moveWebView("/web/healthcare/healthcareBloodSugarInput.view");
                return;
            case R.id.llay_home_dashboard_glu_value:
                openBodyDetail("C00712");
                return;
            case R.id.llay_home_dashboard_liver_fn_empty:
                moveWebView("/web/healthcare/healthcareLiverInput.view");
                return;
            case R.id.llay_home_dashboard_liver_fn_value:
                openBodyDetail("C00715");
                return;
            case R.id.llay_home_dashboard_cholesterol_empty:
                moveWebView("/web/healthcare/healthcareCholesterolInput.view");
                return;
            case R.id.llay_home_dashboard_cholesterol_value:
                openBodyDetail("C00714");
                return;
            case R.id.llay_home_dashboard_weight_empty:
                moveWebView("/web/healthcare/healthcareObesityInput.view");
                return;
            case R.id.llay_home_dashboard_weight_value:
                openBodyDetail("C00711");
                return;
        }
    }

    /**
     * Opens detailed exercise input using the first full quick-menu entry as the exercise
     * definition. Nothing happens if the list is null or empty.
     */
    private void startExerciseInput(boolean startMets) {
        if (quickMenu != null && !quickMenu.isEmpty()) {
            Intent intent = new Intent(activity, ActivityExerciseInputDetailActivity.class);
            // The entry's value decides whether the map view is hidden, and the same value is
            // passed into the exercise item model.
            intent.putExtra("NO_SHOW_MAPVIEW", CommonUtil.isNoShowGoogleMap(quickMenu.get(0).value));
            intent.putExtra("INPUT_FITNESS_TYPE", quickMenu.get(0).data.ioType);
            intent.putExtra("fitnessInfoModel", new ExerciseListItemModel(quickMenu.get(0).data.exrcsClsFn, quickMenu.get(0).data.name, quickMenu.get(0).value, quickMenu.get(0).data.exrcsMetVal, quickMenu.get(0).data.ioType, quickMenu.get(0).data.exrcsClsFn));
            intent.putExtra("INPUT_IS_METS", startMets);
            activity.startActivityForResult(intent, REQUEST_CODE_INPUT_EXERCISE);
        }
    }

    /**
     * Opens the body detail screen for one measurement type code, passed as "intent_data".
     */
    private void openBodyDetail(String type) {
        Intent intent = new Intent(activity, MyBodyDetailActivity.class);
        intent.putExtra("intent_data", type);
        startActivity(intent);
    }

    /**
     * Routes a visible quick-menu item by its key to a web page, screen or input dialog. An
     * unknown key does nothing.
     */
    private void handleQuickMenu(QuickMenuList item) {
        String key = item.key;
        if ("ftnsYn".equals(key)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("webUrl", "/web/workout/workoutFitnessInfo.view");
            startActivity(intent);

        } else if ("rnnShoesYn".equals(key)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("webUrl", "/web/setting/shoes.view");
            startActivity(intent);

        } else if ("mealTmerYn".equals(key)) {
            // Dialogs are shown only while the host activity is alive; choosing a timer sends it
            // for today through requestMealTimer.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                new CommonMealTimerDialog(activity, new CommonMealTimerDialog.IDialog() {
                    @Override
                    public void onRightClick(int whatTimer) {
                        requestMealTimer(CommonUtil.getTodayDate(), whatTimer);
                    }
                }).show();
            }

        } else if ("acsryYn".equals(key)) {
            Intent intent = new Intent(activity, SettingBandTwoActivity.class);
            startActivity(intent);

        } else if ("reportYn".equals(key)) {
            moveWebView("/web/mobilereport/report_list.view");

        } else if ("diaryYn".equals(key)) {
            Intent intent = new Intent(activity, DiaryActivity.class);
            startActivity(intent);

        } else if ("waterIntkYn".equals(key)) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // The water dialog starts from today's stored total. Confirming saves the new
                // amount and refreshes, so the ring and text reflect it once the server replies.
                int waterDrunk = SHPApplication.getInstance().getDB().getWaterDrunk(CommonUtil.getTodayDate());
                new CommonInputWaterDialog(activity, waterDrunk, new CommonInputWaterDialog.IDialog() {
                    @Override
                    public void onRightClick(int waterAmount) {
                        CommonUtil.setWaterData(activity, waterAmount, CommonUtil.getTodayDate());
                        refresh();
                    }

                }).show();
            }
        }
    }

    /**
     * Opens a relative web path in the web view screen for a result, so returning with OK
     * refreshes the dashboard.
     */
    public void moveWebView(String web) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", web);
        startActivityForResult(intent, REQUEST_CODE_WEB_DIARY);
    }

    /**
     * Shows one graph dialog at a time. In "D" mode only values are set, with the intake marker
     * when intakeGraph is true; other modes also set the day labels.
     */
    private void showGraphDialog(String title, List<Float> value, List<String> day) {
        if (!graphDialogShown) {
            CommonGraphDialog graphDialog = new CommonGraphDialog(activity, title, graphType, new CommonGraphDialog.IDialog() {
                //cancel
                @Override
                public void onLeftClick() {
                    // Clearing the flag here is the only way a graph dialog closed by its left
                    // button lets the next one open.
                    graphDialogShown = false;
                }
            });

            if ("D".equals(graphType)) {
                if (!intakeGraph) {
                    graphDialog.setValue(value);
                } else {
                    graphDialog.setValue(value);
                    graphDialog.setIntake(true);
                }

            } else {
                // Day labels are set before values, matching the order the weekly lists were built
                // in.
                graphDialog.setDayValue(day);
                graphDialog.setValue(value);
            }

            // The flag is set only when the dialog really shows, so a skipped show does not block
            // later dialogs.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                graphDialog.show();
                graphDialogShown = true;
            }
        }

    }

    /**
     * Opens the profile input dialog; confirming re-checks the stored profile flag so the setup
     * banner hides once setup is done.
     */
    private void showUserInfoDialog() {
        CommonInputUserInfoDialog userInfoDialog = new CommonInputUserInfoDialog(activity, new CommonInputUserInfoDialog.IDialogButtonListener() {
            @Override
            public void onRightClick() {
                updateProfileSetupVisibility();
            }

            @Override
            public void onLeftClick() {

            }
        });

        if (!activity.isFinishing() && !activity.isDestroyed()) {
            userInfoDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen keyword is forwarded to meal input with the search input method "C06202".
        if(requestCode == REQUEST_SEARCH_MEAL_INPUT) {
            // Only an OK result with data forwards the keyword; cancelling search leaves the
            // dashboard unchanged.
            if(resultCode == Activity.RESULT_OK && data != null) {
                setRequestInputMeal(data.getStringExtra("keyword"), "C06202");
            }
        } else {
            switch (requestCode) {
                // Meal input and web pages share one branch: an OK return triggers a fresh fetch,
                // and any other result leaves the data as it is.
                case REQUEST_CODE_INPUT_MEAL:
                case REQUEST_CODE_WEB_DIARY:
                    if (resultCode == Activity.RESULT_OK) {
                        refresh();
                    }
                    break;
                case REQUEST_RE_AGREE_TERMS:
                    if (resultCode == Activity.RESULT_OK) {
                        // Binds the response stored by dashboardListener, whose binding was held
                        // back until the terms were accepted.
                        bindDashboard(dashboardData);
                    } else {
                        // Any result other than OK, including back, closes the host activity, just
                        // as declining in the terms dialog does.
                        activity.finish();
                    }
                    break;
            }
        }
    }



    /**
     * Shorter overloads fill the missing meal type and intake date with null before calling the
     * four-argument form.
     */
    public void setRequestInputMeal(String keyword, String inputMethod) {
        setRequestInputMeal(keyword, inputMethod, null);
    }

    public void setRequestInputMeal(String keyword, String inputMethod, String mealType) {
        setRequestInputMeal(keyword, inputMethod, mealType, null);
    }

    /**
     * Opens meal input with the keyword, input method, meal type and intake date as extras. It is
     * started through the host activity with the meal-input request code.
     */
    public void setRequestInputMeal(String keyword, String inputMethod, String mealType, String moveToOtherDateFormat) {
        Intent intent = new Intent(activity, MealInputActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("inputMethod", inputMethod);
        intent.putExtra("mealType", mealType);
        intent.putExtra("intakeDate", moveToOtherDateFormat);
        activity.startActivityForResult(intent, REQUEST_CODE_INPUT_MEAL);
    }

    /**
     * Stores the timer request in its field before sending so mealTimerListener can resend it on
     * refresh.
     */
    private void requestMealTimer(String requestDate, int whatTimer) {
        mealTimerModel = new RegisterMealTimerModel(requestDate, whatTimer);
        requestManager.sendRequest(activity, mealTimerModel, mealTimerListener);
    }
}
