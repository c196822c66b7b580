/*
 * Settings screen for the exercise voice guide, with a notification switch, a master voice alarm
 * switch, five guide item switches and a guide interval. Each switch row is wrapped in a
 * SettingViewItem, held in items by its layout id, and all switches share switchObserver. The
 * observer keeps row highlights in step, turns the master off when no guide item is on, and shows
 * or hides the item list. Stored values are loaded into the switches on creation, the interval is
 * picked from a list dialog, and save writes everything back to preferences and closes the screen.
 */
package care.shp.services.menu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonListDialog;
import care.shp.model.data.ExerciseVoiceAlarmModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//운동 음성 설정.
public class ExerciseVoiceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keyed by the row layout id passed to addItem. findSwitch reads from here, so any id it is
     * given must have been added in setupViews first.
     */
    public Map<Integer, SettingViewItem> items;
    /**
     * Seconds between guides; stays 60 unless a stored nonzero value replaces it.
     */
    private int guideInterval = 60;
    /**
     * Seconds for each dialog row, in row order: 60, 300, 600 and 1800, that is 1, 5, 10 and 30
     * minutes.
     */
    private List<Integer> intervalValues;
    private TextView intervalText;
    private FrameLayout intervalLayout;

    private CustomSwitch.CustomSwitchObserver switchObserver = new CustomSwitch.CustomSwitchObserver() {
        @Override
        public void onCheckStateChange(CustomSwitch customSwitch, boolean checkState) {
            // Changes from the switch whose id is switchVoiceGuide are ignored, and
            // switchVoiceGuideInterval drives the list visibility. Any other switch highlights its
            // own row through the item stored in its tag.
            if (R.id.switchVoiceGuide != customSwitch.getId()) {
                if (R.id.switchVoiceGuideInterval != customSwitch.getId()) {
                    ((SettingViewItem) customSwitch.getTag()).setSelect(checkState);
                    // check whether any child item is still on
                    boolean isExistChecked = false;
                    for (SettingViewItem item : items.values()) {
                        if (item.isChild && item.customSwitch.isChecked()) {
                            isExistChecked = true;
                            break;
                        }
                    }
                    if (!isExistChecked) {
                        //Voice alert checkState OFF
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findSwitch(R.id.switchVoiceAlarm).setChecked(false);
                            }
                        }, 200);
                    }
                } else {
                    // Highlights the voice alarm row and shows or hides the guide item list to
                    // match.
                    items.get(R.id.switchVoiceAlarm).layout.setSelected(checkState);
                    enableVoiceItem(checkState);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_voice_setting);
        // The dialog position indexes this list, so R.array.guideTimeValues must list the same
        // choices in the same order. A row beyond the fourth would make get throw.
        intervalValues = new ArrayList<>();
        intervalValues.add(60);
        intervalValues.add(300);
        intervalValues.add(600);
        intervalValues.add(1800);
        context = this;
        initActionBar(false, getString(R.string.setting_exercise_voice_guide));
        // items must exist before setupViews fills it and before any observer callback reads it.
        items = new HashMap<>();

        setupViews();
    }

    private void setupViews() {
        // isChild marks the five guide items that the observer counts; the notification and voice
        // alarm rows are not counted.
        addItem(R.id.switchNoti, false);
        addItem(R.id.switchVoiceAlarm, false);
        addItem(R.id.switchGuideTime, true);
        addItem(R.id.switchGuideDistance, true);
        addItem(R.id.switchGuideSpeed, true);
        addItem(R.id.switchGuideMaxSpeed, true);
        addItem(R.id.switchGuideCalorie, true);

        findViewById(R.id.buttonSave).setOnClickListener(this);
        intervalText = findViewById(R.id.textViewInterval);
        intervalLayout = findViewById(R.id.frameLayoutInterval);
        intervalLayout.setOnClickListener(this);

        findSwitch(R.id.switchNoti).setChecked(PreferencesUtil.getShakeYN(context));

        // With no stored model, the guide switches keep their layout state, guideInterval stays 60
        // and the interval text is left as laid out.
        ExerciseVoiceAlarmModel voiceAlarmModel = CommonUtil.getExerciseVoiceAlarm(context);
        if (voiceAlarmModel != null) {
            findSwitch(R.id.switchGuideTime).setChecked(voiceAlarmModel.exerciseTime);
            findSwitch(R.id.switchGuideDistance).setChecked(voiceAlarmModel.exerciseDistance);
            findSwitch(R.id.switchGuideSpeed).setChecked(voiceAlarmModel.currentSpeed);
            findSwitch(R.id.switchGuideMaxSpeed).setChecked(voiceAlarmModel.exerciseSpeed);
            findSwitch(R.id.switchGuideCalorie).setChecked(voiceAlarmModel.consumedCalorie);

            // A stored 0 shows the "always" text but resets guideInterval to 60, so a later save
            // stores 60. Any other value is shown in whole minutes; for example, 300 seconds shows
            // as 5 followed by the minute string.
            if (voiceAlarmModel.exerciseGuideInterval != 0) {
                guideInterval = voiceAlarmModel.exerciseGuideInterval;
                int min = guideInterval / 60;
                intervalText.setText(String.format(CommonUtil.getLocale(), "%d%s", min, getString(R.string.minute)));
            } else {
                guideInterval = 60;
                intervalText.setText(getString(R.string.always));
            }
        }

        // The master switch is restored 250 ms later, after the item switches above have been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findSwitch(R.id.switchVoiceAlarm).setChecked(PreferencesUtil.getIsVoiceGuideSetting(context));
            }
        }, 250);
    }

    private void showIntervalDialog() {
        String title = getString(R.string.exercise_guide_time_set);
        String selectString = getString(R.string.check);
        ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.guideTimeValues)));

        // The chosen row maps to seconds through intervalValues. For example, position 2 gives
        // 600, shown as 10 minutes.
        CommonListDialog commonListDialog = new CommonListDialog(this, false, title, selectString, values, position -> {
            guideInterval = intervalValues.get(position);
            intervalText.setText(String.format(CommonUtil.getLocale(), "%d%s", guideInterval / 60, getString(R.string.minute)));
        });

        // Skips showing the dialog when the activity is finishing or already destroyed.
        if (!isFinishing() && !isDestroyed())
            commonListDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSave: {
                saveSettings();
			}
            break;
            case R.id.frameLayoutInterval: {
                // The interval can be changed only while the voice alarm switch is on.
                if (items.get(R.id.switchVoiceAlarm).customSwitch.isChecked())
                    showIntervalDialog();
            }
            break;
        }
    }

    /**
     * Nothing is stored until save is pressed. Then the master flag, the five guide flags with the
     * interval as JSON, and the notification flag all go to preferences before the screen closes.
     */
    private void saveSettings() {
        Gson gson = SHPApplication.getInstance().getGson();
        PreferencesUtil.setIsVoiceGuideSetting(context, findSwitch(R.id.switchVoiceAlarm).isChecked());
        ExerciseVoiceAlarmModel voiceAlarmModel = new ExerciseVoiceAlarmModel(
                isSwitchChecked(R.id.switchGuideTime),
                isSwitchChecked(R.id.switchGuideDistance),
                isSwitchChecked(R.id.switchGuideSpeed),
                isSwitchChecked(R.id.switchGuideMaxSpeed),
                isSwitchChecked(R.id.switchGuideCalorie),
                guideInterval);

        String jsonString = gson.toJson(voiceAlarmModel);
        PreferencesUtil.setExerciseVoiceAlarmModel(context, jsonString);
        PreferencesUtil.setShakeYN(this, isSwitchChecked(R.id.switchNoti));
        finish();
    }

    public void enableVoiceItem(boolean enable) {
        findViewById(R.id.linearLayoutVoiceItems).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void addItem(int viewId, boolean isChild) {
        items.put(viewId, new SettingViewItem(viewId, isChild));
    }

    private CustomSwitch findSwitch(int viewId) {
        return items.get(viewId).customSwitch;
    }

    private boolean isSwitchChecked(int viewId) {
        return findSwitch(viewId).isChecked();
    }

    /**
     * Binds a row to its switch. The row must be a RelativeLayout whose second child is a
     * CustomSwitch, or the casts throw. The switch tag points back to this item, so the shared
     * observer can reach the row.
     */
    public class SettingViewItem {
        public RelativeLayout layout;
        public CustomSwitch customSwitch;
        public boolean isChild;

        public SettingViewItem(int layoutId, boolean isChild) {
            this.layout = (RelativeLayout) findViewById(layoutId);
            this.customSwitch = (CustomSwitch) layout.getChildAt(1);
            // Every row's switch reports its changes to the one shared switchObserver.
            this.customSwitch.addSwitchObserver(switchObserver);
            this.customSwitch.setTag(this);
            this.isChild = isChild;
        }

        public void setSelect(boolean isSelected) {
            this.layout.setSelected(isSelected);
        }
    }
}
