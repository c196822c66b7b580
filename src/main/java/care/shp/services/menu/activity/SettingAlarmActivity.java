/*
 * Runs the alarm settings screen, which has three kinds of setting. Two local toggles (goal steps
 * and water intake) are read from and written to PreferencesUtil. Six server push flags are
 * fetched once in initView and then re-sent as a full set whenever one of their switches is
 * tapped. The list of locally scheduled meal, exercise and medicine alarms is merged, sorted by
 * time and capped at ten entries. The boolean flag fields are shared by the click handlers, the
 * request body and the response handlers, and every switch and row is redrawn from those fields
 * once a response arrives.
 */
package care.shp.services.menu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import care.shp.R;
import care.shp.background.ExerciseAlarmManager;
import care.shp.background.MealAlarmManager;
import care.shp.background.MedicineAlarmManager;
import care.shp.background.model.BaseAlarmModel;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.UserPushInfoModel;
import care.shp.model.server.UserPushSetModel;
import care.shp.services.menu.adapter.AddAlarmAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener, AddAlarmAdapter.OnAdapterDeleteListener
{

    /**
     * Request code passed to startActivityForResult in openAddAlarm; onActivityResult uses it to
     * tell the add-alarm result apart from any other result.
     */
    private static final int REQ_CODE_ADD_ALARM = 39;

    private Context activityContext;    //컨텍스트

    private ScrollView scrollview;
    private View alarmListHeaderView;   //알람 리스트 헤더뷰
    private View alarmListFooterView;   //알람 리스트 푸터뷰
    private ListView alarmListView;     //알람 리스트
    private AddAlarmAdapter alarmAdapter; //알람 어댑터

    private ClickableSpan clickableSpan;
    private Spannable spanText;

    private LinearLayout viewGoalStep;
    private LinearLayout viewGoalWater;

    private LinearLayout viewTotalPush; //전체 푸시 row
    private LinearLayout rlSubItems;    //하위 아이템 컨테이너
    private LinearLayout viewAppUpdate; //업데이트 row
    private LinearLayout viewRunning;   //운동 알람 row
    private LinearLayout viewMeal;      //식단 알람 row
    private LinearLayout viewMediac;    //약 복용 알람 row
    private LinearLayout viewAdv;       //광고성 푸시 row

    private CustomSwitch switchTotalPush;   //전체 푸시 스위치
    private CustomSwitch switchAppUpdate;   // 업데이트 스위치
    private CustomSwitch switchRunning;     //운동 알람 스위치
    private CustomSwitch switchMeal;        //식단 알람 스위치
    private CustomSwitch switchMediac;      //약 복용 알람 스위치
    private CustomSwitch switchAdv;         //광고성 푸시 스위치

    private TextView tvAdvTitle;
    private TextView tvAdvEx;
    private TextView tvAdvApp;

    private boolean totalPushYn;            //전체 알람
    private boolean updateYn;               //업데이트
    private boolean exerciseYn;             //운동 알람 여부
    private boolean mealsYn;                //식사 알람 여부
    private boolean medicineYn;             //약 복용 알람 여부
    /**
     * This has no switch on this screen and is filled from the info and set responses. It is sent
     * back with every set request so the other flags can change without touching it.
     */
    private boolean checkupYn;              //검진 알람 여부
    private boolean adYn;                   //광고성 푸시 yn

    /**
     * Kept as a field so the retry branch in sendUsrPushSetHTTP can resend the same request
     * object.
     */
    private UserPushSetModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView must run before addAlarmList, because addAlarmList uses alarmAdapter and the
        // list views that initView creates and binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        activityContext = this;

        initActionBar(false, getString(R.string.activity_alarm));      //액션바 설정
        initView();                                                    //view 설정
        addAlarmList();
        // Scrolls back to the top after the list is filled, because the list inside the ScrollView
        // has just changed size.
        scrollview.smoothScrollTo(0, 0);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivAdd:
                // Limits the combined list to ten alarms: with ten entries the user gets a dialog
                // instead of the add screen, and with nine the add screen opens.
                if (alarmAdapter.getCount() >= 10)
                {
                    CommonUtil.showConfirmDialog(activityContext, getString(R.string.activity_alarm_full), null);
                } else
                    openAddAlarm();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_ADD_ALARM)
        {
            // The list is rebuilt only when the add screen reports RESULT_OK; any other result,
            // such as backing out, leaves the list unchanged.
            if (resultCode == RESULT_OK)
            {
                addAlarmList();
            }
        }
    }

    @Override
    public void onDeleteAlarm()
    {
        // Called by the adapter after it removes an entry, so the header and footer are hidden
        // once the last alarm is gone and the list height is re-measured to the remaining rows.
        setAlarmListEmpty();
        CommonUtil.setListViewHeightBasedOnChildren(alarmListView);
    }


    //뷰 설정
    private void initView()
    {
        scrollview          = findViewById(R.id.scrollview);

        LinearLayout llAdd      = findViewById(R.id.llAdd);

        // The include layouts share the same child ids (llLabelRow, switchLabel, tvLabel or
        // llContentRow, switchContent, tvContent), so every row, switch and label below is looked
        // up inside its own include; a lookup from the activity root would only find the first
        // match.
        LinearLayout includeGoalStep  = findViewById(R.id.viewGoalStep);
        LinearLayout includeGoalWater = findViewById(R.id.viewGoalWater);

        LinearLayout includeTotalPush = findViewById(R.id.viewTotalPush);
        rlSubItems = findViewById(R.id.llSubItems);
        LinearLayout includeAppUpdate = findViewById(R.id.viewAppUpdate);
        LinearLayout includeRunning   = findViewById(R.id.viewRunning);
        LinearLayout includeMeal      = findViewById(R.id.viewMeal);
        LinearLayout includeMediac    = findViewById(R.id.viewMediac);
        LinearLayout includeAdv       = findViewById(R.id.viewAdv);

        ImageView ivAdd         = llAdd.findViewById(R.id.ivAdd);
        alarmListHeaderView     = llAdd.findViewById(R.id.rlHeaderList);
        alarmListFooterView     = llAdd.findViewById(R.id.rlFooterList);
        alarmListView           = llAdd.findViewById(R.id.listView);

        // 각 include 레이아웃 안의 실제 row
        viewGoalStep  = includeGoalStep.findViewById(R.id.llLabelRow);
        viewGoalWater = includeGoalWater.findViewById(R.id.llLabelRow);
        viewTotalPush = includeTotalPush.findViewById(R.id.llLabelRow);
        viewAppUpdate = includeAppUpdate.findViewById(R.id.llContentRow);
        viewRunning   = includeRunning.findViewById(R.id.llContentRow);
        viewMeal      = includeMeal.findViewById(R.id.llContentRow);
        viewMediac    = includeMediac.findViewById(R.id.llContentRow);
        viewAdv       = includeAdv.findViewById(R.id.llContentRow);

        CustomSwitch switchGoalStep = includeGoalStep.findViewById(R.id.switchLabel);
        CustomSwitch switchGoalWater = includeGoalWater.findViewById(R.id.switchLabel);

        switchTotalPush = includeTotalPush.findViewById(R.id.switchLabel);
        switchAppUpdate = includeAppUpdate.findViewById(R.id.switchContent);
        switchRunning   = includeRunning.findViewById(R.id.switchContent);
        switchMeal      = includeMeal.findViewById(R.id.switchContent);
        switchMediac    = includeMediac.findViewById(R.id.switchContent);
        switchAdv       = includeAdv.findViewById(R.id.switchContent);


        TextView tvGoalStep = includeGoalStep.findViewById(R.id.tvLabel);
        TextView tvGoalWater= includeGoalWater.findViewById(R.id.tvLabel);
        TextView tvTotalPush= includeTotalPush.findViewById(R.id.tvLabel);
        TextView tvAppUpdate= includeAppUpdate.findViewById(R.id.tvContent);
        TextView tvRunning  = includeRunning.findViewById(R.id.tvContent);
        TextView tvMeal     = includeMeal.findViewById(R.id.tvContent);
        TextView tvMediac   = includeMediac.findViewById(R.id.tvContent);
        TextView tvAdv      = includeAdv.findViewById(R.id.tvContent);

        tvAdvTitle = findViewById(R.id.tvAdvTitle);
        tvAdvEx    = findViewById(R.id.tvAdvEx);
        tvAdvApp   = findViewById(R.id.tvAdvApp);

        tvGoalStep.setText(activityContext.getString(R.string.activity_alarm_rifa_goalstep_set));
        tvGoalWater.setText(activityContext.getString(R.string.activity_alarm_rifa_waterset));
        tvTotalPush.setText(activityContext.getString(R.string.activity_alarm_total));
        tvAppUpdate.setText(activityContext.getString(R.string.activity_alarm_app_update));
        tvRunning.setText(activityContext.getString(R.string.activity_alarm_running));
        tvMeal.setText(activityContext.getString(R.string.activity_alarm_meal));
        tvMediac.setText(activityContext.getString(R.string.activity_alarm_mediac));
        tvAdv.setText(activityContext.getString(R.string.activity_alarm_adv));

        ivAdd.setOnClickListener(this);

        // The goal-step and water switches are local only: their state lives in PreferencesUtil,
        // no server request is sent, and the row's selected look follows the switch.
        switchGoalStep.addSwitchObserver(new CustomSwitch.CustomSwitchObserver()
        {
            @Override
            public void onCheckStateChange(CustomSwitch switchView, boolean isChecked)
            {
                PreferencesUtil.setGoalStepNotiPush(activityContext, isChecked);
                viewGoalStep.setSelected(isChecked);
            }
        });

        switchGoalStep.setChecked(PreferencesUtil.getGoalStepNotiPush(activityContext));

        switchGoalWater.addSwitchObserver(new CustomSwitch.CustomSwitchObserver()
        {
            @Override
            public void onCheckStateChange(CustomSwitch switchView, boolean isChecked)
            {
                PreferencesUtil.setIntakeWaterAlarm(activityContext, isChecked);
                viewGoalWater.setSelected(isChecked);
            }
        });

        switchGoalWater.setChecked(PreferencesUtil.getIntakeWaterAlarm(activityContext));


        // Each server switch flips its own flag before the request so the request carries the new
        // value. The switch itself is redrawn only from the response, and the number passed tells
        // sendUsrPushSetHTTP which flag was tapped (0 for the total switch, 1 to 5 for the
        // sub-items).
        switchTotalPush.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                totalPushYn = !totalPushYn;
                sendUsrPushSetHTTP(0);
            }
        });

        switchAppUpdate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                updateYn = !updateYn;
                sendUsrPushSetHTTP(1);
            }
        });

        switchRunning.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                exerciseYn = !exerciseYn;
                sendUsrPushSetHTTP(2);
            }
        });

        switchMeal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mealsYn = !mealsYn;
                sendUsrPushSetHTTP(3);
            }
        });

        switchMediac.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                medicineYn = !medicineYn;
                sendUsrPushSetHTTP(4);
            }
        });

        switchAdv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                adYn = !adYn;
                sendUsrPushSetHTTP(5);
            }
        });

        // Must run before the push-info response reaches dataSetting, because dataSetting uses
        // clickableSpan and spanText, which are created here.
        initAdvApp();

        // The adapter gets this activity as its delete listener, which is how onDeleteAlarm is
        // reached.
        alarmAdapter = new AddAlarmAdapter(activityContext, this);
        alarmListView.setAdapter(alarmAdapter);

        UserPushInfoModel pushInfoModel = new UserPushInfoModel();
        // The initial flag values come back through usrPushInfoListener into dataSetting; until
        // then all flag fields keep their false defaults.
        requestManager.sendRequest(activityContext, pushInfoModel, usrPushInfoListener);
    }

    private void initAdvApp()
    {

        // Link placed inside tvAdvApp while ad pushes are on. It opens this app's system details
        // page.
        clickableSpan = new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Overrides the default drawing without calling super, so the link text is
                // coloured theme blue but not underlined.
                ds.setColor(ContextCompat.getColor(activityContext, R.color.theme_blue));
            }

            @Override
            public void onClick(View widget)
            {
                Intent intent = null;
                try
                {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };

        // Keeps the TextView's own text so that setSpan and removeSpan later change the displayed
        // text in place. This requires the text to be a Spannable.
        spanText = (Spannable) tvAdvApp.getText();
        // LinkMovementMethod is needed so that taps on tvAdvApp reach the ClickableSpan's onClick.
        tvAdvApp.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads all seven flags from the push-info response into the fields and then draws every
     * switch, row and ad text from them. checkupYn is stored but has no view on this screen.
     */
    private void dataSetting(UserPushInfoModel.RS rs)
    {

        /*
         * 여기에 푸시 세팅하면 됨
         * */
        totalPushYn = CommonUtil.convertBoolean(rs.usrPushInfo.totalYn);        //전체 알람
        updateYn = CommonUtil.convertBoolean(rs.usrPushInfo.updateYn);              // 업데이트
        exerciseYn = CommonUtil.convertBoolean(rs.usrPushInfo.exrcsYn);          //운동 알람
        mealsYn = CommonUtil.convertBoolean(rs.usrPushInfo.eatYn);              //식단 알람
        medicineYn = CommonUtil.convertBoolean(rs.usrPushInfo.inbdYn);          //복약 알람
        checkupYn = CommonUtil.convertBoolean(rs.usrPushInfo.chkupYn);           //검진 알람
        adYn = CommonUtil.convertBoolean(rs.usrPushInfo.adYn);        //광고성 알람


        // Sets each switch to the server value; the switches' own click listeners are what send
        // requests.
        switchTotalPush.setChecked(totalPushYn);
        switchAppUpdate.setChecked(updateYn);
        switchRunning.setChecked(exerciseYn);
        switchMeal.setChecked(mealsYn);
        switchMediac.setChecked(medicineYn);
        switchAdv.setChecked(adYn);

        // The ad texts change colour with adYn, and the link is attached only while ad pushes are
        // on.
        if (adYn)
        {
            tvAdvTitle.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            tvAdvEx.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            tvAdvApp.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            // Spans characters from index 15 up to 17 of the text. Setting the same span object
            // again moves it rather than adding a second copy, so repeated calls are harmless.
            spanText.setSpan(clickableSpan, 15, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else
        {
            tvAdvTitle.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));
            tvAdvEx.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));
            tvAdvApp.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));
            spanText.removeSpan(clickableSpan);
        }
        // The sub-item rows are shown only while the total push flag is on.
        if (totalPushYn)
            rlSubItems.setVisibility(View.VISIBLE);
        else
            rlSubItems.setVisibility(View.GONE);

        viewTotalPush.setSelected(totalPushYn);

        viewAppUpdate.setSelected(updateYn);
        viewRunning.setSelected(exerciseYn);
        viewMeal.setSelected(mealsYn);
        viewMediac.setSelected(medicineYn);
        viewAdv.setSelected(adYn);
    }

    private void addAlarmList()
    {
        // Clears the adapter first, so that rebuilding the list after returning from the add
        // screen does not duplicate entries.
        alarmAdapter.clearAll();

        // Alarms are added in the order meal, exercise, medicine. Collections.sort is stable, so
        // alarms with equal time strings keep that order after sorting.
        addMealAlarmList();
        addExerciseAlarmList();
        addMediacAlarmList();

        Collections.sort(alarmAdapter.getList(), new Comparator<BaseAlarmModel>()
        {
            @Override
            public int compare(BaseAlarmModel o1, BaseAlarmModel o2)
            {
                // Compares time strings as text, so the order matches clock order only when all
                // times share one fixed-width format. For example, "08:30" sorts before "13:05",
                // but "9:00" would sort after it. A null time would throw.
                return o1.time.compareToIgnoreCase(o2.time);
            }
        });

        // The adapter's list is sorted in place, so the adapter is notified afterwards. The height
        // is re-measured only after that, so it reflects the new row count.
        alarmAdapter.notifyDataSetChanged();

        //빈값 처리
        CommonUtil.setListViewHeightBasedOnChildren(alarmListView);
        setAlarmListEmpty();
    }

    private void setAlarmListEmpty()
    {
        // With no alarms, the header and footer are hidden so only the add control remains.
        if (alarmAdapter.getCount() == 0)
        {
            alarmListHeaderView.setVisibility(View.GONE);
            alarmListFooterView.setVisibility(View.GONE);
        } else
        {
            alarmListHeaderView.setVisibility(View.VISIBLE);
            alarmListFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void addMealAlarmList()
    {
        List<BaseAlarmModel> alarmModel = MealAlarmManager.getInstance().getAlarmAllData();
        // A manager returning null or an empty list adds nothing; the other managers' alarms are
        // still added.
        if (alarmModel == null || alarmModel.isEmpty())
            return;

        alarmAdapter.addAll(alarmModel);
    }

    private void addExerciseAlarmList()
    {
        List<BaseAlarmModel> alarmModel = ExerciseAlarmManager.getInstance().getAlarmAllData();
        if (alarmModel == null || alarmModel.isEmpty())
            return;

        alarmAdapter.addAll(alarmModel);
    }

    private void addMediacAlarmList()
    {
        List<BaseAlarmModel> alarmModel = MedicineAlarmManager.getInstance().getAlarmAllData();
        if (alarmModel == null || alarmModel.isEmpty())
            return;

        alarmAdapter.addAll(alarmModel);
    }

    private void openAddAlarm()
    {
        Intent intent = new Intent(activityContext, AddAlarmActivity.class);
        // The result returns through onActivityResult, matched by REQ_CODE_ADD_ALARM.
        startActivityForResult(intent, REQ_CODE_ADD_ALARM);
    }

    /**
     * 알람 설정 호출
     */
    private void sendUsrPushSetHTTP(int subPush)
    {

        // Always sends all seven flags, including checkupYn, which this screen never changes. The
        // argument order is total, update, meals, exercise, medicine, checkup, ad, so meals comes
        // before exercise here even though the fields are declared the other way round.
        model = new UserPushSetModel(
                CommonUtil.convertString(totalPushYn)
                , CommonUtil.convertString(updateYn)
                , CommonUtil.convertString(mealsYn)
                , CommonUtil.convertString(exerciseYn)
                , CommonUtil.convertString(medicineYn)
                , CommonUtil.convertString(checkupYn)
                , CommonUtil.convertString(adYn)
        );

        requestManager.sendRequest(activityContext, model, new IHTTPListener()
        {
            @Override
            public void onSuccess(Object mResData, boolean isRetry)
            {

                // On a retry the same model is sent again with this same listener, so the response
                // is handled by the same code.
                if (isRetry)
                {
                    requestManager.sendRequest(activityContext, model, this);
                } else
                {
                    // The server's answer replaces every flag field, so the screen shows what the
                    // server stored rather than what was tapped.
                    UserPushSetModel.RS rs = (UserPushSetModel.RS) mResData;

                    totalPushYn = CommonUtil.convertBoolean(rs.usrPushInfo.totalYn);            //전체 알람
                    updateYn = CommonUtil.convertBoolean(rs.usrPushInfo.updateYn);           // 업데이트
                    exerciseYn = CommonUtil.convertBoolean(rs.usrPushInfo.exrcsYn);          //운동 알람
                    mealsYn = CommonUtil.convertBoolean(rs.usrPushInfo.eatYn);              //식단 알람
                    medicineYn = CommonUtil.convertBoolean(rs.usrPushInfo.inbdYn);          //복약 알람
                    checkupYn = CommonUtil.convertBoolean(rs.usrPushInfo.chkupYn);           //검진 알람
                    adYn = CommonUtil.convertBoolean(rs.usrPushInfo.adYn);        //광고성 알람

                    usrPushUpdate();

                    // Only sub-item taps (subPush 1 to 5) recompute the total flag. A tap on the
                    // total switch (subPush 0) leaves the total value exactly as the server
                    // returned it.
                    if (subPush != 0)    //자식 값이 true 생기면은 부모도 true로 변경
                        subPushUpdate();
                }
            }

            @Override
            public void onFail(String resultCode, String resultMsg, Object mResData)
            {
                // On failure only the result code is shown in a dialog; the switches are not
                // redrawn.
                CommonUtil.showFailDialog(activityContext, resultCode, null);
            }
        });
    }


    /**
     * Redraws every switch, row and ad text from the current flag fields. It does the same drawing
     * as the second half of dataSetting but does not read any response.
     */
    private void usrPushUpdate()
    {

        if (updateYn)        //업데이트 알람
            switchAppUpdate.setChecked(true);
        else
            switchAppUpdate.setChecked(false);

        if (exerciseYn)      //운동 알람
            switchRunning.setChecked(true);
        else
            switchRunning.setChecked(false);

        if (mealsYn)      //식단 알람
            switchMeal.setChecked(true);
        else
            switchMeal.setChecked(false);

        if (medicineYn)      //복약 알람
            switchMediac.setChecked(true);
        else
            switchMediac.setChecked(false);

        if (adYn)      //광고성 알람
        {
            switchAdv.setChecked(true);
            tvAdvTitle.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            tvAdvEx.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            tvAdvApp.setTextColor(ContextCompat.getColor(activityContext, R.color.beta_pwr_green));
            // Same span range as in dataSetting, so the link covers the same characters whichever
            // path draws it.
            spanText.setSpan(clickableSpan, 15, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else
        {
            switchAdv.setChecked(false);

            tvAdvTitle.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));
            tvAdvEx.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));
            tvAdvApp.setTextColor(ContextCompat.getColor(activityContext, R.color.tab_off_color));

            spanText.removeSpan(clickableSpan);
        }

        // The total switch and the sub-item container follow totalPushYn, so turning the total off
        // hides all sub-item rows.
        if (totalPushYn)
        {
            switchTotalPush.setChecked(true);
            rlSubItems.setVisibility(View.VISIBLE);
        } else
        {
            switchTotalPush.setChecked(false);
            rlSubItems.setVisibility(View.GONE);
        }

        viewTotalPush.setSelected(totalPushYn);

        viewAppUpdate.setSelected(updateYn);
        viewRunning.setSelected(exerciseYn);
        viewMeal.setSelected(mealsYn);
        viewMediac.setSelected(medicineYn);
        viewAdv.setSelected(adYn);

    }

    /**
     * Derives the total flag from the sub-items: it is turned on if any of update, exercise,
     * meals, medicine or ad is on, and turned off if none is. For example, turning on meals while
     * all others are off sets the total to true and shows the sub-items, and turning off the last
     * one hides them again. checkupYn is not part of the check. The change is local only; no
     * request is sent.
     */
    private void subPushUpdate()
    {

        if (updateYn || exerciseYn || mealsYn || medicineYn || adYn)
        {     //하나라도 true 값 있으면 부모 true

            totalPushYn = true;
            switchTotalPush.setChecked(true);
            rlSubItems.setVisibility(View.VISIBLE);
            viewTotalPush.setSelected(true);
        } else      //값이 하나도 없으면 false
        {

            totalPushYn = false;
            switchTotalPush.setChecked(false);
            rlSubItems.setVisibility(View.GONE);
            viewTotalPush.setSelected(false);
        }
    }

    /**
     * Handles the single push-info request sent from initView. A retry sends a fresh request with
     * this same listener, and a normal response hands the data to dataSetting.
     */
    private final IHTTPListener usrPushInfoListener = new IHTTPListener()
    {
        @Override
        public void onSuccess(Object mResData, boolean isRetry)
        {
            if (isRetry)
            {
                UserPushInfoModel model = new UserPushInfoModel();
                requestManager.sendRequest(activityContext, model, usrPushInfoListener);
            } else
            {
                UserPushInfoModel.RS rs = (UserPushInfoModel.RS) mResData;

                dataSetting(rs);
            }
        }

        @Override
        public void onFail(String resultCode, String errMsg, Object mResData)
        {
            // On failure the dialog is shown and the flag fields keep their false defaults.
            CommonUtil.showFailDialog(activityContext, resultCode, null);
        }
    };
}
