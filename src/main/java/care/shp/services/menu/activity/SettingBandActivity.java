/*
 * Runs the band settings screen. It shows whether a wristband is unregistered, being scanned for,
 * connecting, connected or disconnected, and lets the user scan for a new band, reconnect a saved
 * one or unregister it. It also edits the sleep times, do-not-disturb and notification switches,
 * which are saved in preferences and, where needed, sent through BandOneManager. Connection events
 * come from StepCounterService through stepListener, which is registered once the service binds in
 * onResume and cleared in onPause, and are turned into numbered messages for
 * BandViewSettingHandler, which redraws the screen for each state. A non-empty stored firmware
 * string marks a band as registered, and pendingConnect makes the first connection after a fresh
 * scan also push the goal step and send PutBandModel to the server.
 */
package care.shp.services.menu.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.BandOneManager;
import care.shp.background.StepCounterService;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.adapter.CustomPageAdapter;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.CustomCircleIndicator;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonTimePickerDialog;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IStepCountListener;
import care.shp.interfaces.ITimePickerListener;
import care.shp.model.server.PutBandModel;
import care.shp.model.server.UnBandModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

/**
 * Also serves as the click listener for the two bottom buttons, dispatched by view id in onClick.
 */
public class SettingBandActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built together with the activity, so it uses the looper of the thread that creates the
     * activity. Every screen state change is posted through it rather than applied directly,
     * including those triggered from service callbacks.
     */
    private final SettingBandActivity.BandViewSettingHandler handler = new SettingBandActivity.BandViewSettingHandler(this);
    /**
     * Three guide images for the pager; the count must match the 3 pages given to
     * CustomPageAdapter, the three titles and the three indicator dots.
     */
    private final int[] pageImageIds = new int[]{2131231361, 2131231362, 2131231363};
    private LinearLayout contentLayout;
    private TextView sleepDurationView;
    /**
     * The sleep hour and minute fields are derived from the stored millisecond values in
     * updateSleepTimeText and used only as the initial values of the time picker.
     */
    private int sleepEndHour;
    private int sleepEndMinute;
    private TextView sleepEndTimeView;
    private int sleepStartHour;
    private int sleepStartMinute;
    private TextView sleepStartTimeView;
    private TextView dateHintView;
    private LinearLayout disturbLayout;
    private CustomCircleIndicator dotIndicator;
    private StepCounterService stepCounterService;
    private BandOneManager bandManager;
    private String[] titles;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout.LayoutParams leftButtonParams;
    private LinearLayout.LayoutParams rightButtonParams;
    private TextView titleView;
    private LinearLayout statusLayout;
    private LinearLayout failLayout;
    private TextView firmwareView;
    private TextView macAddressView;
    private LinearLayout bandInfoLayout;
    private TextView syncTimeView;
    /**
     * Start empty, are loaded from preferences in setupViews and are overwritten by the listener
     * on a CONNECTED event; the handler copies them into the info views.
     */
    private String macAddress = "";
    private String firmwareInfo = "";

    /**
     * True only while the SCANNING or CONNECTING state is shown, because every handled message
     * resets it first; onBackPressed reads it to cancel instead of leaving.
     */
    private boolean scanning;
    private SimpleDraweeView bandImageView;
    private ImageView scanImage;
    private TextView statusTextView;
    private TextView progressView;
    private ScrollView scrollView;
    /**
     * Set to true when the left button starts a fresh scan and to false for a reconnect; the
     * DISCONNECTED and CONNECTED_INFO states clear it again.
     */
    private boolean pendingConnect;

    /**
     * Bound in onResume and unbound in onPause, so the listener is attached only while the screen
     * is in the foreground.
     */
    private final ServiceConnection stepConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its LocalBinder, which holds only for a binding
            // within the same process.
            stepCounterService = ((StepCounterService.LocalBinder) service).getService();
            // Stores the service on the application object, where onCreate reads it back on the
            // next launch before binding completes.
            SHPApplication.getInstance().setStepCounterService(stepCounterService);
            // Registers this screen's listener under the same key that onPause uses to remove it.
            stepCounterService.setStepCountListener("C03101", stepListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onPause skips removing the listener from a service that is gone.
            stepCounterService = null;
        }
    };

    /**
     * Runs on whatever thread the service reports from, so it only stores values and posts
     * messages, leaving all view work to the handler.
     */
    private IStepCountListener stepListener = new IStepCountListener() {
        @Override
        public void onConnected(String connectionState, String macAddr, String fwVer) {
            DeLog.d(TAG, "밴드 설정 화면 connectionState = " + connectionState);
            // Only the two exact strings are recognised; any other state string is shown as the
            // connecting state.
            switch (connectionState) {
                case "CONNECTED":
                    // Stores the version and the reported MAC and firmware before posting, so the
                    // handler finds the new values when it runs.
                    PreferencesUtil.setBandVersion(context, "C03101");
                    macAddress = macAddr;
                    firmwareInfo = fwVer;
                    // After a fresh scan the success screen is shown first and registration
                    // follows; a reconnect goes straight to the info screen.
                    if (pendingConnect)
                        handler.sendEmptyMessage(MESSAGE_CONNECTED);
                    else
                        handler.sendEmptyMessage(MESSAGE_CONNECTED_INFO);
                    break;
                case "DISCONNECTED":
                    handler.sendEmptyMessage(MESSAGE_DISCONNECTED);
                    break;
                default:
                    handler.sendEmptyMessage(MESSAGE_CONNECTING);
                    break;
            }
        }
    };

    /**
     * Static and holding the activity only weakly, so a queued or delayed message does not keep a
     * closed screen in memory.
     */
    private final static class BandViewSettingHandler extends Handler {
        private final WeakReference<SettingBandActivity> activityRef;

        BandViewSettingHandler(SettingBandActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingBandActivity activity = activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null)
                return;
            // Every state starts from the same base: not scanning and with the progress, fail,
            // status and scan-image views hidden. Each case below then turns on only what it
            // needs.
            activity.scanning = false;
            activity.progressView.setVisibility(View.GONE);
            activity.failLayout.setVisibility(View.GONE);
            activity.statusLayout.setVisibility(View.GONE);
            activity.scanImage.setVisibility(View.GONE);
            switch (msg.what) {
                // Disconnected: the scroll area, band info and both buttons are shown with equal
                // weights, the guide content and band image are hidden, and the fail message
                // appears.
                case MESSAGE_DISCONNECTED:
                    activity.setViewVisibilities(VIEW_VISIABLE, VIEW_VISIABLE, VIEW_GONE, VIEW_VISIABLE, VIEW_VISIABLE, VIEW_GONE);
                    activity.leftButtonParams.weight = 1;
                    activity.rightButtonParams.weight = 1;
                    activity.failLayout.setVisibility(View.VISIBLE);
                    activity.leftButton.setText(activity.getString(2131624860));
                    activity.rightButton.setBackground(ContextCompat.getDrawable(activity, 2131231287));
                    activity.rightButton.setTextColor(ContextCompat.getColor(activity, 2131099725));
                    activity.rightButton.setText(activity.getString(2131624794));
                    activity.syncTimeView.setText(CommonUtil.format(PreferencesUtil.getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                    // Cleared so that a later CONNECTED event is treated as a reconnect and does
                    // not register the band again.
                    activity.pendingConnect = false;
                    break;
                // Connected after a fresh scan: the guide content and band image are shown with a
                // status text, and the info state follows 2000 ms later.
                case MESSAGE_CONNECTED:
                    activity.macAddressView.setText(activity.macAddress);
                    activity.firmwareView.setText(activity.firmwareInfo);
                    activity.syncTimeView.setText(CommonUtil.format(PreferencesUtil.getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                    activity.setViewVisibilities(VIEW_GONE, VIEW_GONE, VIEW_VISIABLE, VIEW_GONE, VIEW_GONE, VIEW_VISIABLE);
                    activity.statusTextView.setText(activity.getString(2131624870));
                    // The delayed CONNECTED_INFO still sees pendingConnect as true, so it is the
                    // step that completes registration.
                    activity.handler.sendEmptyMessageDelayed(MESSAGE_CONNECTED_INFO, 2000);
                    activity.loadBandImage(2131558400);
                    break;
                // Not registered: only the scroll area and the left button are shown, the left
                // button takes weight 2, and the status layout replaces the fail layout.
                case MESSAGE_NOT_REGISTERED:
                    activity.setViewVisibilities(VIEW_VISIABLE, VIEW_GONE, VIEW_GONE, VIEW_VISIABLE, VIEW_GONE, VIEW_GONE);
                    activity.leftButtonParams.weight = 2;
                    activity.statusLayout.setVisibility(View.VISIBLE);
                    activity.leftButton.setText(activity.getString(2131624791));
                    activity.syncTimeView.setText(activity.getString(2131624849));
                    break;
                // Connected with band info: the scroll area, info and right button are shown and
                // the left button is hidden.
                case MESSAGE_CONNECTED_INFO:
                    // Registration runs only once per fresh scan. It sends the goal step to the
                    // band, resets do-not-disturb to off and reports the band to the server.
                    if (activity.pendingConnect) {
                        activity.bandManager.setUrbanGoalStep(PreferencesUtil.getGoalStepCount(activity.context));
                        PreferencesUtil.setBandDisturbPosition(activity, 0);
                        activity.requestManager.sendRequest(activity.context, new PutBandModel(activity.context), activity.putBandListener);
                    }
                    activity.macAddressView.setText(activity.macAddress);
                    activity.firmwareView.setText(activity.firmwareInfo);
                    activity.setViewVisibilities(VIEW_VISIABLE, VIEW_VISIABLE, VIEW_GONE, VIEW_GONE, VIEW_VISIABLE, VIEW_GONE);
                    activity.rightButtonParams.weight = 2;
                    activity.rightButton.setBackground(ContextCompat.getDrawable(activity, 2131231288));
                    activity.rightButton.setTextColor(ContextCompat.getColor(activity, 2131099705));
                    activity.rightButton.setText(activity.getString(2131624795));
                    activity.syncTimeView.setText(CommonUtil.format(PreferencesUtil.getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                    // Runs after the reset above, so the disturb section reflects position 0 on a
                    // newly registered band.
                    activity.updateDisturbLayout();
                    activity.pendingConnect = false;
                    break;
                // Scanning: the guide content and band image are shown together with the progress
                // and scan-image views, and back is now intercepted.
                case MESSAGE_SCANNING:
                    activity.scanning = true;
                    activity.setViewVisibilities(VIEW_GONE, VIEW_GONE, VIEW_VISIABLE, VIEW_GONE, VIEW_GONE, VIEW_VISIABLE);
                    activity.progressView.setVisibility(View.VISIBLE);
                    activity.scanImage.setVisibility(View.VISIBLE);
                    activity.statusTextView.setText(activity.getString(2131624792));
                    activity.loadBandImage(2131558403);
                    break;
                // Connecting: like scanning, but without the progress view and with the left
                // button visible at weight 2.
                case MESSAGE_CONNECTING:
                    activity.scanning = true;
                    activity.setViewVisibilities(VIEW_GONE, VIEW_GONE, VIEW_VISIABLE, VIEW_VISIABLE, VIEW_GONE, VIEW_VISIABLE);
                    activity.leftButton.setText(activity.getString(2131624790));
                    activity.leftButtonParams.weight = 2;
                    activity.statusTextView.setText(activity.getString(2131624811));
                    activity.loadBandImage(2131558401);
                    break;
            }
        }
    }

    private final IHTTPListener putBandListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object objects, boolean showProgress) {
            if (showProgress) {
                requestManager.sendRequest(context, new PutBandModel(context), putBandListener);
            }
        }

        @Override
        public void onFail(String responseCode, String message, Object requestData) {
            CommonUtil.showFailDialog(context, responseCode, null);
        }
    };
    private final IHTTPListener unbandListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object objects, boolean showProgress) {
            if (showProgress) {
                requestManager.sendRequest(context, new UnBandModel(), unbandListener);
            }
        }

        @Override
        public void onFail(String responseCode, String message, Object requestData) {
            CommonUtil.showFailDialog(context, responseCode, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is set before setupViews, because that method reads preferences and builds
        // listeners through this field.
        setContentView(2131427472);
        context = this;
        // May be null until the first binding completes, which is why onPause checks it.
        stepCounterService = SHPApplication.getInstance().getStepCounterService();
        bandManager = SHPApplication.getInstance().getBandOneManager();
        // Indexed by pager position, so there must be one title per page.
        titles = new String[]{getString(2131624821), getString(2131624822), getString(2131624823)};
        initActionBar(false, getString(2131624874));
        // Routes the action bar's back button through onBackPressed, so it also cancels a running
        // scan.
        customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        setupViews();
    }

    /**
     * Finds every view, restores each switch and the sleep times from preferences, wires their
     * listeners and finally posts the starting screen state.
     */
    private void setupViews() {
        disturbLayout = (LinearLayout) findViewById(R.id.layout_bandsetting_disturb);
        LinearLayout sleepModeStartTime = (LinearLayout) findViewById(R.id.layout_sleepsetting_start_time);
        ((TextView) sleepModeStartTime.findViewById(R.id.textView_sleepsetting_time_title)).setText(getString(2131624868));
        sleepStartTimeView = (TextView) sleepModeStartTime.findViewById(R.id.textView_sleepsetting_time);
        sleepStartTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current stored time, and the title string also tells
                // showSleepTimePicker whether the start or the end time is being set.
                showSleepTimePicker(sleepStartHour, sleepStartMinute, getString(2131624868));
            }
        });
        LinearLayout sleepModeEndTime = (LinearLayout) findViewById(R.id.layout_sleepsetting_end_time);
        ((TextView) sleepModeEndTime.findViewById(R.id.textView_sleepsetting_time_title)).setText(getString(2131624875));
        sleepEndTimeView = (TextView) sleepModeEndTime.findViewById(R.id.textView_sleepsetting_time);
        sleepEndTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepTimePicker(sleepEndHour, sleepEndMinute, getString(2131624875));
            }
        });
        sleepDurationView = (TextView) findViewById(R.id.textView_sleepsetting_sleeptime);
        dateHintView = (TextView) findViewById(R.id.textView_sleepsetting_hint);
        // Must run after the duration and hint views are found, because it writes to both of them.
        updateSleepTimeText();

        // Called only after disturbLayout has been found, since it changes that view's visibility.
        updateDisturbLayout();
        final LinearLayout disturbSetting = (LinearLayout) findViewById(R.id.layout_bandsetting_disturbsetting);
        CustomSwitch disturb = (CustomSwitch) findViewById(R.id.switch_bandsetting_disturbsetting);
        // Any non-zero stored position counts as on.
        boolean disturbOn = PreferencesUtil.getBandDisturbPosition(context) != 0;
        disturb.setChecked(disturbOn);
        disturbSetting.setSelected(disturbOn);
        disturb.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
            @Override
            public void onCheckStateChange(CustomSwitch view, boolean isChecked) {
                disturbSetting.setSelected(isChecked);
                // Saves 1 or 0, sends the matching command to the band, and then shows or hides
                // the disturb section to match.
                PreferencesUtil.setBandDisturbPosition(context, isChecked ? 1 : 0);
                bandManager.requestSetCustomContent(isChecked ? "DO_NOT_DISTURB_ON" : "DO_NOT_DISTURB_OFF");
                updateDisturbLayout();
            }
        });

        final LinearLayout pushCallSetting = (LinearLayout) findViewById(R.id.layout_bandsetting_pushcall);
        CustomSwitch pushCall = (CustomSwitch) findViewById(R.id.switch_bandsetting_pushcall);
        pushCall.setChecked(PreferencesUtil.getBandPushCall(context));
        pushCallSetting.setSelected(PreferencesUtil.getBandPushCall(context));
        pushCall.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
            @Override
            public void onCheckStateChange(CustomSwitch view, boolean isChecked) {
                pushCallSetting.setSelected(isChecked);
                PreferencesUtil.setBandPushCall(context, isChecked);
                // A command is sent only when the switch is turned on; turning it off just saves
                // the preference.
                if (isChecked)
                    bandManager.requestCallRinging("");
            }
        });
        final LinearLayout pushMessageSetting = (LinearLayout) findViewById(R.id.layout_bandsetting_pushmessage);
        CustomSwitch pushMessage = (CustomSwitch) findViewById(R.id.switch_bandsetting_pushmessage);
        pushMessage.setChecked(PreferencesUtil.getBandPushMessage(context));
        pushMessageSetting.setSelected(PreferencesUtil.getBandPushMessage(context));
        pushMessage.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
            @Override
            public void onCheckStateChange(CustomSwitch view, boolean isChecked) {
                pushMessageSetting.setSelected(isChecked);
                PreferencesUtil.setBandPushMessage(context, isChecked);
                if (isChecked)
                    bandManager.requestSms();
            }
        });
        final LinearLayout pushMealSetting = (LinearLayout) findViewById(R.id.layout_bandsetting_pushmeal);
        CustomSwitch pushMeal = (CustomSwitch) findViewById(R.id.switch_bandsetting_pushmeal);
        pushMeal.setChecked(PreferencesUtil.getBandPushMeal(context));
        pushMealSetting.setSelected(PreferencesUtil.getBandPushMeal(context));
        pushMeal.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
            @Override
            public void onCheckStateChange(CustomSwitch view, boolean isChecked) {
                pushMealSetting.setSelected(isChecked);
                PreferencesUtil.setBandPushMeal(context, isChecked);
                if (isChecked) {
                    bandManager.requestSetCustomContent("LUNCH");
                }
            }
        });
        final LinearLayout pushMedicineSetting = (LinearLayout) findViewById(R.id.layout_bandsetting_pushmedicine);
        CustomSwitch pushMedicine = (CustomSwitch) findViewById(R.id.switch_bandsetting_pushmedicine);
        pushMedicine.setChecked(PreferencesUtil.getBandPushMedicine(context));
        pushMedicineSetting.setSelected(PreferencesUtil.getBandPushMedicine(context));
        pushMedicine.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
            @Override
            public void onCheckStateChange(CustomSwitch view, boolean isChecked) {
                pushMedicineSetting.setSelected(isChecked);
                PreferencesUtil.setBandPushMedicine(context, isChecked);
                if (isChecked) {
                    bandManager.requestSetCustomContent("TAKEMEDICINE");
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollview_bandsetting_content);
        statusLayout = (LinearLayout) findViewById(R.id.layout_bandsetting_status);
        leftButton = (Button) findViewById(R.id.button_bandsetting_left);
        rightButton = (Button) findViewById(R.id.button_bandsetting_right);
        leftButtonParams = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        rightButtonParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        titleView = (TextView) findViewById(R.id.text_bandstep_title);
        dotIndicator = (CustomCircleIndicator) findViewById(R.id.dot_bandstep_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_bandstep_view);
        viewPager.setAdapter(new CustomPageAdapter(getLayoutInflater(), 3, pageImageIds));
        // With three pages, this limit keeps every page in memory.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        // The change listener is added after the first item is set, so the first title is set by
        // hand.
        titleView.setText(titles[0]);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                dotIndicator.selectDot(position);
                titleView.setText(titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Configures the three dots that the page listener then selects by position.
        setupDotIndicator();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        bandInfoLayout = (LinearLayout) findViewById(R.id.layout_bandsetting_bandinfo);
        firmwareView = (TextView) findViewById(R.id.text_bandsetting_firmware);
        macAddressView = (TextView) findViewById(R.id.text_bandsetting_mac);
        contentLayout = (LinearLayout) findViewById(R.id.layout_bandstep_content);
        bandImageView = (SimpleDraweeView) findViewById(R.id.image_bandstatus);
        scanImage = (ImageView) findViewById(R.id.image_bandstatus_scan);
        statusTextView = (TextView) findViewById(R.id.text_bandstatus_status);
        progressView = (TextView) findViewById(R.id.progress_band);
        failLayout = (LinearLayout) findViewById(R.id.layout_bandsetting_failstatus);
        syncTimeView = (TextView) findViewById(R.id.textView_synctime);

        // Shows the saved band values at once, before any service callback arrives.
        macAddress = PreferencesUtil.getBandMacAddress(context);
        firmwareInfo = PreferencesUtil.getBandFirmwareInfo(context);
        macAddressView.setText(macAddress);
        firmwareView.setText(firmwareInfo);
        // Picks the starting state. The info state is used only when the client reports a
        // connection and the preference agrees. Otherwise a stored firmware string gives the
        // disconnected state, and no firmware gives the not-registered state.
        if (bandManager.getClient().isBandConnected()) {
            if (PreferencesUtil.getBandConnected(context)) {
                handler.sendEmptyMessage(MESSAGE_CONNECTED_INFO);
                syncTimeView.setText(CommonUtil.format(PreferencesUtil.getBandSyncInfo(context), "MM월 dd일 HH시 mm분 동기화"));

            } else {
                if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context)))
                    handler.sendEmptyMessage(MESSAGE_DISCONNECTED);
                else
                    handler.sendEmptyMessage(MESSAGE_NOT_REGISTERED);
            }
        } else {
            if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context)))
                handler.sendEmptyMessage(MESSAGE_DISCONNECTED);
            else
                handler.sendEmptyMessage(MESSAGE_NOT_REGISTERED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding again on each resume creates the service if needed and re-registers the listener
        // in onServiceConnected.
        bindService(new Intent(this, StepCounterService.class), stepConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Sets this screen's listener slot to null before unbinding; the null check covers a pause
        // that comes before the connection callback.
        if (stepCounterService != null)
            stepCounterService.setStepCountListener("C03101", null);
        // Paired with the bind in onResume.
        unbindService(stepConnection);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stepListener = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While scanning or connecting, back stops the scan, disconnects and returns to the
        // disconnected or not-registered state instead of closing the screen.
        if (scanning) {
            bandManager.stopScan();
            bandManager.requestDisConnectCallBack();
            if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context)))
                handler.sendEmptyMessage(MESSAGE_DISCONNECTED);
            else
                handler.sendEmptyMessage(MESSAGE_NOT_REGISTERED);
        } else
            super.onBackPressed();
    }

    private void updateSleepTimeText() {
        // Stored times are milliseconds into the day. For example, 23400000 gives 6 hours, and the
        // remainder of 1800000 gives 30 minutes, which is shown as 06:30.
        sleepEndHour = (int) PreferencesUtil.getSleepModeEndTime(context) / 3600000;
        sleepEndMinute = (int) ((PreferencesUtil.getSleepModeEndTime(context) % 3600000) / 60000);
        // An hour of 24, from a stored value of 86400000, is shown as 00.
        sleepEndTimeView.setText(String.format(CommonUtil.getLocale(), "%02d:%02d", (sleepEndHour == 24 ? 0 : sleepEndHour), sleepEndMinute));
        sleepStartHour = (int) PreferencesUtil.getSleepModeStartTime(context) / 3600000;
        sleepStartMinute = (int) ((PreferencesUtil.getSleepModeStartTime(context) % 3600000) / 60000);
        sleepStartTimeView.setText(String.format(CommonUtil.getLocale(), "%02d:%02d", (sleepStartHour == 24 ? 0 : sleepStartHour), sleepStartMinute));
        // The pair holds the sleep start and end times worked out for today; if it is null, the
        // duration and the hint are left unchanged.
        Pair<Long, Long> sleepTime = CommonUtil.getSleepModeTime(CommonUtil.getTodayDate(), PreferencesUtil.getSleepModeEndTime(context), PreferencesUtil.getSleepModeStartTime(context));
        if (sleepTime != null) {
            // Each part is left empty when it is zero. For example, 27000000 ms gives "7" plus the
            // hour unit and " 30" plus the minute unit, while exactly 8 hours gives only the hour
            // part.
            String sleepHour = (sleepTime.second - sleepTime.first) / 3600000 == 0 ? "" : (sleepTime.second - sleepTime.first) / 3600000 + getString(2131624365);
            String sleepMin = ((sleepTime.second - sleepTime.first) % 3600000 / 60000) == 0 ? "" : " " + String.format(CommonUtil.getLocale(), "%02d", (sleepTime.second - sleepTime.first) % 3600000 / 60000) + getString(2131624373);
            String date = CommonUtil.format(sleepTime.first, "yyyyMMdd");
            // The hint is shown only when the computed start falls on a day other than today.
            if (CommonUtil.getTodayDate().equals(date)) {
                dateHintView.setVisibility(View.GONE);
                dateHintView.setText("");
            } else {
                dateHintView.setVisibility(View.VISIBLE);
                dateHintView.setText(getString(2131624869));
            }

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(sleepHour))
                sb.append(sleepHour);
            if (!TextUtils.isEmpty(sleepMin))
                sb.append(sleepMin);
            sleepDurationView.setText(sb.toString());
        }
    }

    private void showSleepTimePicker(int hour, int min, final String title) {
        // Does not open a dialog on a window that is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            new CommonTimePickerDialog(context, hour, min, title, new ITimePickerListener() {
                @Override
                public void getDate(long strDate) {
                    // The end row passes the end title, so any other title is treated as the start
                    // time.
                    if (getString(2131624875).equals(title)) {
                        PreferencesUtil.setSleepModeEndTime(context, strDate);
                        if (PreferencesUtil.getBandConnected(context))
                            bandManager.requestSetCustomContent("WAKEUP");
                    } else {
                        PreferencesUtil.setSleepModeStartTime(context, strDate);
                        if (PreferencesUtil.getBandConnected(context))
                            bandManager.requestSetCustomContent("GOSLEEP");
                    }
                    // Preferences are saved in any case, but the band gets the specific command
                    // and then the full sleep setting only when the preferences mark it as
                    // connected.
                    if (PreferencesUtil.getBandConnected(context))
                        bandManager.requestSetSleepTimeSetting();
                    // Rereads preferences, so the rows, the picker values and the duration all
                    // show the new time.
                    updateSleepTimeText();
                }
            }).show();
        }
    }

    /**
     * The disturb section is visible only while the stored position is 0, that is, while
     * do-not-disturb is off.
     */
    private void updateDisturbLayout() {
        if (PreferencesUtil.getBandDisturbPosition(context) == 0)
            disturbLayout.setVisibility(View.VISIBLE);
        else
            disturbLayout.setVisibility(View.GONE);
    }

    private void setupDotIndicator() {
        dotIndicator.setItemMargin(10);
        dotIndicator.setAnimDuration(300);
        // Three dots, matching the three pager pages.
        dotIndicator.createDotPanel(3, 2131231162, 2131231163);
    }

    /**
     * The order of the arguments is fixed: scroll area, band info, guide content, left button,
     * right button and band image. Each handler state passes all six.
     */
    private void setViewVisibilities(int scrollView, int bandInfo, int content, int left, int right, int status) {
        this.scrollView.setVisibility(scrollView);
        bandInfoLayout.setVisibility(bandInfo);
        contentLayout.setVisibility(content);
        leftButton.setVisibility(left);
        rightButton.setVisibility(right);
        bandImageView.setVisibility(status);
    }

    private void loadBandImage(int resId) {
        int bandWidth = bandImageView.getMaxWidth();
        int bandHeight = bandImageView.getMaxHeight();
        // The connected and connecting images use the view's minimum size and the scanning image
        // its maximum. Any other resource also keeps the maximum set above.
        switch (resId) {
            case 2131558400:
            case 2131558401:
                bandWidth = bandImageView.getMinimumWidth();
                bandHeight = bandImageView.getMinimumHeight();
                break;
            case 2131558403:
                bandWidth = bandImageView.getMaxWidth();
                bandHeight = bandImageView.getMaxHeight();
                break;
        }
        // Replaces the view's layout parameters with centred FrameLayout parameters of the chosen
        // size.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(bandWidth, bandHeight);
        frameLayoutParams.gravity = Gravity.CENTER;
        bandImageView.setLayoutParams(frameLayoutParams);
        final ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resId).build();
        // Auto-play lets an animated resource start as soon as it loads.
        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setUri(request.getSourceUri()).setAutoPlayAnimations(true).build();
        bandImageView.setController(ctrl);
    }

    // Screen states handled by BandViewSettingHandler
    private static final int MESSAGE_CONNECTED = 0;
    private static final int MESSAGE_NOT_REGISTERED = 1;
    private static final int MESSAGE_CONNECTING = 2;
    private static final int MESSAGE_CONNECTED_INFO = 3;
    private static final int MESSAGE_DISCONNECTED = 4;
    private static final int MESSAGE_SCANNING = 5;
    /**
     * Short aliases for the platform visibility values, used as setViewVisibilities arguments.
     */
    private static final int VIEW_GONE = View.GONE;
    private static final int VIEW_VISIABLE = View.VISIBLE;

    // Request codes for enabling Bluetooth before scanning or reconnecting
    private static final int REQUEST_ENABLE_BT_SCAN = 3;
    private static final int REQUEST_ENABLE_BT_CONNECT = 4;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_bandsetting_left:
                // No stored firmware means no band is registered, so a fresh scan starts;
                // otherwise the app reconnects to the saved MAC address and name.
                if (TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                    pendingConnect = true;
                    // If Bluetooth is off, the system enable prompt is shown, and onActivityResult
                    // continues the same action when its request code comes back.
                    if (!bandManager.checkBluetooth()) {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT_SCAN);
                    } else {
                        // The state message is only queued, so the scanning screen is drawn on the
                        // next looper pass after the scan call.
                        handler.sendEmptyMessage(MESSAGE_SCANNING);
                        bandManager.bandScan("C03101");
                    }
                } else {
                    pendingConnect = false;
                    if (!bandManager.checkBluetooth()) {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT_CONNECT);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_SCANNING);
                        bandManager.requestConnect("C03101", PreferencesUtil.getBandMacAddress(context), PreferencesUtil.getBandName(context));
                    }
                }
                break;
            case R.id.button_bandsetting_right:
                // Unregisters at once: it disconnects locally, tells the server and shows the
                // not-registered state without waiting for the response.
                bandManager.requestDisConnect();
                requestManager.sendRequest(context, new UnBandModel(), unbandListener);
                handler.sendEmptyMessage(MESSAGE_NOT_REGISTERED);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes the scan or reconnect; if the user declines, the screen stays in
        // its current state.
        if (requestCode == REQUEST_ENABLE_BT_SCAN) {
            if (resultCode == RESULT_OK) {
                handler.sendEmptyMessage(MESSAGE_SCANNING);
                bandManager.bandScan("C03101");
            }
        } else if (requestCode == REQUEST_ENABLE_BT_CONNECT) {
            if (resultCode == RESULT_OK) {
                handler.sendEmptyMessage(MESSAGE_SCANNING);
                bandManager.requestConnect("C03101", PreferencesUtil.getBandMacAddress(context), PreferencesUtil.getBandName(context));
            }
        }
    }
}
