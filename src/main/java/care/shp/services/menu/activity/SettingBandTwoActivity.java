/*
 * Drives the settings screen for a second-generation wristband: pairing, reconnecting,
 * unregistering, and editing the band's interval, lock time, sleep window and display orientation.
 * Every screen state is drawn by one Handler that takes an integer message code. Clicks,
 * Bluetooth-enable results and band callbacks only post these codes. Band events arrive through an
 * IStepCountListener that is registered on StepCounterService while the activity is resumed and
 * unregistered in onPause. The first pairing posts code 0, then code 3 after a delay. Code 3 then
 * registers the band with the server and runs a chain of band commands (orientation,
 * do-not-disturb, exercise sync, sleep sync).
 */
package care.shp.services.menu.activity;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.BandTwoManager;
import care.shp.background.StepCounterService;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.adapter.CustomPageAdapter;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.CustomCircleIndicator;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonDialog;
import care.shp.dialog.CommonEditTextDialog;
import care.shp.dialog.CommonListDialog;
import care.shp.dialog.CommonTimePickerDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IEditTextListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IListClickCallback;
import care.shp.interfaces.IStepCountListener;
import care.shp.interfaces.ITimePickerListener;
import care.shp.model.data.BandRawDataModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.model.server.PutBandModel;
import care.shp.model.server.UnBandModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingBandTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built lazily on first need and then reused, so repeated connection failures re-show one
     * dialog instead of stacking new ones.
     */
    private CommonDialog disconnectDialog;

    private BandTwoManager bandManager;

    /**
     * Every screen state change goes through this handler. The message codes are 0 = new band just
     * paired, 1 = no band registered, 2 = scan found nothing, 3 = connected, 4 = registered but
     * not connected, 5 = connecting, 6 = scanning.
     */
    private final BandViewSettingHandler handler = new BandViewSettingHandler(this);

    private LinearLayout progressLayout;

    private LinearLayout connectLayout;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout.LayoutParams leftButtonParams;
    private LinearLayout.LayoutParams rightButtonParams;

    private LinearLayout disconnectLayout;
    private ScrollView settingsScrollView;

    private TextView pageTitleText;
    private CustomCircleIndicator pageIndicator;
    private final int[] pageImages = {
            R.mipmap.band_view_01,
            R.mipmap.band_view_02,
            R.mipmap.band_view_03
    };
    private String[] pageTitles;

    private TextView bandNameText;
    private TextView macAddressText;
    private TextView versionText;
    private SimpleDraweeView bandImage;
    private ImageView scanIcon;
    private TextView statusText;
    private TextView firmwareText;
    private TextView syncTimeText;
    private TextView errorText;
    private ImageView errorIcon;

    private LinearLayout scanLayout;
    private ObjectAnimator scanAnimator;
    /**
     * Messages 2, 5 and 6 set this to true, and every handler message first clears it. While it is
     * true, onBackPressed cancels the scan or connection instead of leaving the screen.
     */
    private boolean isScanning;
    private BleListAdapter bleListAdapter;
    /**
     * Remembers the tapped scan-list row, so that after the Bluetooth-enable prompt (request code
     * 5) the connection goes to that same device.
     */
    private int selectedDeviceIndex;

    private TextView intervalText;
    private List<String> intervalLabels;
    /**
     * Index-aligned with intervalLabels: the dialog position picks both the label shown and the
     * value sent to the band, so the two resource arrays must have equal length.
     */
    private int[] intervalValues;

    private TextView displayModeText;
    private List<String> displayModeLabels;

    private RadioGroup orientationGroup;
    /**
     * 0 matches radiobutton_publiclink and 1 matches radiobutton_tapsearch. It mirrors the value
     * last applied to the radio group, so the change listener can tell a user change from a
     * programmatic one.
     */
    private int displayOrientation;

    private TextView sleepStartText;
    private TextView sleepEndText;
    private TextView sleepRangeText;
    private TextView sleepDateText;

    /**
     * Hour and minute parts of the stored sleep start and end times, recomputed by
     * updateSleepTimeViews. They seed the time picker.
     */
    private int sleepStartHour;
    private int sleepStartMinute;
    private int sleepEndHour;
    private int sleepEndMinute;

    private TextView lockerText;
    private ArrayList<String> lockerLabels;
    private int[] lockerValues;

    /**
     * True only between a left-button tap with no stored firmware info and the next message 3 or
     * 4. While it is true, a CONNECTED event is routed to message 0, and message 3 runs the
     * first-registration steps.
     */
    private boolean isPairingRequested;
    /**
     * Filled from the CONNECTED callback (or from preferences in updateBandInfo) and read by
     * message 0 to show the MAC and firmware before preferences are reloaded.
     */
    private String bandMacAddress = "";
    private String bandFirmwareInfo = "";
    private LinearLayout leftLayout;

    private StepCounterService stepCounterService;

    /**
     * Holds the activity only weakly, so a pending delayed message (such as the 2-second follow-up
     * from message 0) does not keep a finished activity reachable. Messages that arrive after
     * collection are dropped.
     */
    private static final class BandViewSettingHandler extends Handler {
        private final WeakReference<SettingBandTwoActivity> activityRef;

        BandViewSettingHandler(SettingBandTwoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message first resets the scan flag and hides the error, scan, connect and
            // left-button areas, and empties the scan list. Each case then turns on only what its
            // state needs.
            SettingBandTwoActivity activity = activityRef.get();
            if (activity != null) {
                activity.isScanning = false;
                activity.errorText.setVisibility(View.GONE);
                activity.leftLayout.setVisibility(View.GONE);
                activity.connectLayout.setVisibility(View.GONE);
                activity.errorIcon.setVisibility(View.GONE);
                activity.scanLayout.setVisibility(View.GONE);
                activity.bleListAdapter.clear();

                switch(msg.what) {
                    case 0:
                        // newly paired band connected; the settings view follows after a short delay
                        activity.macAddressText.setText(activity.bandMacAddress);
                        activity.versionText.setText(activity.bandFirmwareInfo);
                        activity.firmwareText.setText(activity.bandFirmwareInfo);
                        activity.bandNameText.setText(PreferencesUtil.getBandName(activity));
                        activity.syncTimeText.setText(CommonUtil.format(PreferencesUtil
                                .getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                        activity.setViewVisibilities(View.GONE, View.GONE, View.VISIBLE,
                                View.GONE, View.GONE, View.VISIBLE);
                        activity.statusText.setText(activity.getResources().getString(2131624870));
                        // Message 0 does not clear isPairingRequested, so message 3, sent here
                        // 2000 ms later, still sees it true and performs the server registration
                        // and initial band setup.
                        activity.handler.sendEmptyMessageDelayed(3, 2000L);
                        activity.loadBandImage(R.drawable.basic_band_one_btn);
                        break;
                    // No band registered: only the settings area and a full-width setup button are
                    // shown, and the sync label shows the not-synced text.
                    case 1:
                        activity.setViewVisibilities(View.VISIBLE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE);
                        activity.leftButtonParams.weight = 2;
                        activity.connectLayout.setVisibility(View.VISIBLE);
                        activity.leftButton.setText(activity.getResources().getString(R.string.btn_setting_band));
                        activity.syncTimeText.setText(activity.getResources().getString(R.string.watch_no_sync));

                        break;
                    // The scan ended with no devices, so the progress area stays visible and the
                    // left button becomes a cancel. isScanning stays true, so back also cancels.
                    case 2:
                        activity.isScanning = true;
                        activity.setViewVisibilities(View.GONE, View.GONE, View.VISIBLE,
                                View.VISIBLE, View.GONE, View.VISIBLE);
                        activity.leftButton.setText(activity.getResources().getString(R.string.common_setting_cancel));
                        activity.leftButtonParams.weight = 2;
                        activity.statusText.setText(activity.getResources().getString(R.string.watch_conng));
                        activity.loadBandImage(R.drawable.basic_band_disconect);
                        break;
                    // Connected: preferences are reloaded into the settings views, and the right
                    // button takes the disconnect style and text.
                    case 3:
                        activity.updateBandInfo();
                        activity.setViewVisibilities(View.VISIBLE, View.VISIBLE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE);
                        activity.rightButtonParams.weight = 2;
                        activity.rightButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.selec_con_button));
                        activity.rightButton.setTextColor(ContextCompat.getColor(activity, R.color.selec_con_button_color));
                        activity.rightButton.setText(activity.getResources().getString(R.string.btn_disconnect));
                        activity.syncTimeText.setText(CommonUtil.format(PreferencesUtil
                                .getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                        // First-registration steps, run only right after a new pairing. The order
                        // is: send the band to the server, push the goal step count, reset the
                        // stored do-not-disturb position, then set orientation 0. The orientation
                        // callback continues the command chain.
                        if (activity.isPairingRequested) {
                            activity.requestManager.sendRequest(activity, new PutBandModel(activity), activity.putBandListener);
                            activity.bandManager.setUrbanGoalStep(PreferencesUtil.getGoalStepCount(activity));
                            PreferencesUtil.setBandDisturbPosition(activity, 0);
                            activity.bandManager.setDisplayOrientation(0, activity.displayOrientationCallback);
                            String nickName = CommonUtil.getProfile(activity).profile.nickName;
                            // When the profile nickname differs from the name stored for the band,
                            // the band is initialised and a zero-valued raw-data record for today
                            // is written before the name is sent.
                            if (! nickName.equals(PreferencesUtil.getBandName(activity))) {
                                activity.bandManager.setBandInit();
                                BandRawDataModel dataModel = new BandRawDataModel(CommonUtil.format(System.currentTimeMillis(), "yyyyMMdd"), System.currentTimeMillis(), 0, 0, 0.0f, 0, 0, 0, 0.0f, 0, 0, "USS", "f");
                                SHPApplication.getInstance().getDB().getBand().setRawData(dataModel);
                                // When CommonUtil.isByteLengthUp(nickName, 12, "utf-8") returns
                                // true, the nickname is not sent. The user types a name in a
                                // dialog instead, and only that text goes to setBandNameChange.
                                if (CommonUtil.isByteLengthUp(nickName, 12, "utf-8")) {
                                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                                        new CommonEditTextDialog(activity,
                                                activity.getResources().getString(R.string.common_setting),
                                                activity.getResources().getString(R.string.setting_band_change_name),
                                                activity.getResources().getString(R.string.common_name_check),
                                                new IEditTextListener() {
                                                    @Override
                                                    public void onRightClick(String str) {
                                                        activity.bandManager.setBandNameChange(str);
                                                    }
                                                }).show();
                                    }
                                } else {
                                    activity.bandManager.setBandNameChange(nickName);
                                }

                            }
                        }
                        // Cleared here, so a later CONNECTED event is treated as a reconnect
                        // (message 3) and not as a new pairing.
                        activity.isPairingRequested = false;
                        break;
                    // Registered but not connected: equal-width buttons offer connect (left)
                    // and unregister (right).
                    case 4:
                        activity.updateBandInfo();
                        activity.setViewVisibilities(View.VISIBLE, View.VISIBLE, View.GONE,
                                View.VISIBLE, View.VISIBLE, View.GONE);
                        activity.leftButtonParams.weight = 1;
                        activity.rightButtonParams.weight = 1;
                        activity.leftLayout.setVisibility(View.VISIBLE);
                        activity.leftButton.setText(activity.getResources().getString(R.string.btn_connect));
                        activity.rightButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.selec_reg_button));
                        activity.rightButton.setTextColor(ContextCompat.getColor(activity, R.color.selec_reg_button_color));
                        activity.rightButton.setText(activity.getResources().getString(R.string.setting_band_un_band));
                        activity.syncTimeText.setText(CommonUtil.format(PreferencesUtil
                                .getBandSyncInfo(activity), "MM월 dd일 HH시 mm분 동기화"));
                        activity.isPairingRequested = false;
                        break;
                    // Connecting: the progress area, error text and error icon are shown with the
                    // normal band image, and isScanning lets back cancel the attempt.
                    case 5:
                        activity.isScanning = true;
                        activity.setViewVisibilities(View.GONE, View.GONE, View.VISIBLE,
                                View.GONE, View.GONE, View.VISIBLE);
                        activity.errorText.setVisibility(View.VISIBLE);
                        activity.errorIcon.setVisibility(View.VISIBLE);
                        activity.statusText.setText(activity.getResources().getString(R.string.watch_check));
                        activity.loadBandImage(R.drawable.basic_band_normal);
                        break;
                    // Scanning: all main areas are hidden except the scan list area, and the
                    // loading animation runs on the scan icon.
                    case 6:
                        if (activity.scanAnimator != null) {
                            activity.startScanAnimation();
                        }
                        activity.isScanning = true;
                        activity.setViewVisibilities(View.GONE, View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE);
                        activity.scanLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Binds every view and listener. It must run after pageTitles and the label/value arrays are
     * loaded in onCreate, and it ends by choosing the first screen state.
     */
    private void initViews() {
        LinearLayout intervalMode = (LinearLayout) findViewById(R.id.setting_interval_mode);
        ((TextView)intervalMode.findViewById(R.id.list_black_title))
                .setText(getResources().getString(R.string.setting_band_int));
        intervalText = (TextView) intervalMode.findViewById(R.id.list_black_content);
        intervalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing() && !isDestroyed()){
                    new CommonListDialog(context, true,
                            getResources().getString(R.string.common_setting), getResources().getString(R.string.setting_band_int),
                            intervalLabels, new IListClickCallback() {
                        @Override
                        public void onItemClicked(int position) {
                            // Choices are applied only while the preference says the band is
                            // connected. Otherwise the dialog closes and nothing changes.
                            if (PreferencesUtil.getBandConnected(context)) {
                                PreferencesUtil.setUrbanPPGInterval(context, intervalValues[position]);
                                bandManager.setInterval(intervalValues[position]);
                                intervalText.setText(intervalLabels.get(position));
                            }
                        }
                    }).show();
                }
            }
        });

        LinearLayout bandMode = (LinearLayout) findViewById(R.id.setting_mode);
        ((TextView)bandMode.findViewById(R.id.list_black_title))
                .setText(getResources().getString(R.string.setting_other_display));
        ((ImageView)bandMode.findViewById(R.id.list_black_image)).setVisibility(View.GONE);
        displayModeText = (TextView) bandMode.findViewById(R.id.list_black_content);
        displayModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        scanLayout = (LinearLayout) findViewById(R.id.layout_scan);
        scanIcon = (ImageView) findViewById(R.id.layout_icon_scan);
        scanAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.band_loading);
        ListView bleList = (ListView) findViewById(R.id.layout_list_scan);
        bleListAdapter = new BleListAdapter();
        bleList.setAdapter(bleListAdapter);
        bleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before the Bluetooth check, because when Bluetooth is off the connection
                // happens later in onActivityResult and needs this index.
                selectedDeviceIndex = i;
                if(!bandManager.checkBluetooth()){
                    // 블루투스 활성화
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 5);
                } else {
                    // The connecting screen is posted before scanning stops and the connect
                    // request is sent. The list is cleared afterwards, so reading the chosen
                    // device from the adapter must come first.
                    handler.sendEmptyMessage(5);
                    bandManager.stopScan();
                    DeLog.logBand("ㅡㅡㅡㅡ밴드 연결하기 버튼 누름ㅡㅡㅡㅡ");
                    bandManager.requestConnect("C03102", ((BluetoothDevice) adapterView.getAdapter().getItem(i)).getAddress(), ((BluetoothDevice) adapterView.getAdapter().getItem(i)).getName());
                    bleListAdapter.clear();
                }
            }
        });

        LinearLayout sleepStartString = (LinearLayout) findViewById(R.id.setting_start);
        ((TextView)sleepStartString.findViewById(R.id.list_black_title)).setText(getResources().getString(R.string.setting_band_start));
        sleepStartText = (TextView)sleepStartString.findViewById(R.id.list_black_content);
        sleepStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(sleepStartHour, sleepStartMinute, getResources().getString(R.string.setting_band_start));
            }
        });

        LinearLayout sleepEndString = (LinearLayout) findViewById(R.id.setting_end);
        ((TextView)sleepEndString.findViewById(R.id.list_black_title)).setText(getResources().getString(R.string.setting_band_end));
        sleepEndText = (TextView) sleepEndString.findViewById(R.id.list_black_content);
        sleepEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(sleepEndHour, sleepEndMinute, getResources().getString(R.string.setting_band_end));
            }
        });
        LinearLayout lockrElement = (LinearLayout) findViewById(R.id.setting_locker);
        ((TextView) lockrElement.findViewById(R.id.list_black_title)).setText(getResources().getString(R.string.setting_band_reg));
        lockerText = (TextView) lockrElement.findViewById(R.id.list_black_content);
        lockerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && !isDestroyed()) {
                    new CommonListDialog(context, true,
                            getString(R.string.common_setting),
                            getString(R.string.setting_band_reg),
                            lockerLabels, new IListClickCallback() {
                        @Override
                        public void onItemClicked(int position) {
                            if (PreferencesUtil.getBandConnected(context)) {
                                PreferencesUtil.setBandLockerTime(context, lockerValues[position]);
                                lockerText.setText(lockerLabels.get(position));
                                bandManager.setEnterTime(lockerValues[position]);
                            }
                        }
                    }).show();
                }
            }
        });

        sleepRangeText = (TextView) findViewById(R.id.sleep_time_range);
        sleepDateText = (TextView) findViewById(R.id.sleep_time_date_type);
        settingsScrollView = (ScrollView) findViewById(R.id.layout_setting);
        connectLayout = (LinearLayout) findViewById(R.id.layout_connect);
        leftButton = (Button) findViewById(R.id.btn_band_left);
        rightButton = (Button) findViewById(R.id.btn_band_right);
        leftButtonParams = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        rightButtonParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        pageTitleText = (TextView) findViewById(R.id.txt_icon);
        // pageTitles, pageImages and the dot panel all assume three pages. Page selection indexes
        // pageTitles directly.
        pageTitleText.setText(pageTitles[0]);
        pageIndicator = (CustomCircleIndicator) findViewById(R.id.page_indicator);
        ViewPager viewView = (ViewPager) findViewById(R.id.vp_content);
        viewView.setAdapter(new CustomPageAdapter(getLayoutInflater(), 3, pageImages));
        viewView.setOffscreenPageLimit(3);
        viewView.setCurrentItem(0);
        viewView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }
            @Override
            public void onPageSelected(int i) {
                pageIndicator.selectDot(i);
                pageTitleText.setText(pageTitles[i]);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        setupPageIndicator();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        LinearLayout alarmSetting = (LinearLayout) findViewById(R.id.layout_notificiation_setting);
        alarmSetting.setOnClickListener(this);
        LinearLayout bandInformation = (LinearLayout) findViewById(R.id.layout_band_info);
        bandInformation.setOnClickListener(this);
        LinearLayout fitnessInfo = (LinearLayout) findViewById(R.id.layout_fitness);
        fitnessInfo.setOnClickListener(this);
        LinearLayout reset = (LinearLayout) findViewById(R.id.layout_reset);
        reset.setOnClickListener(this);

        disconnectLayout = (LinearLayout) findViewById(R.id.layout_disconnect);
        versionText = (TextView) findViewById(R.id.txt_band_firmware);
        firmwareText = (TextView) findViewById(R.id.txt_band_firmware_description);
        macAddressText = (TextView) findViewById(R.id.txt_serial_number);
        bandNameText = (TextView) findViewById(R.id.txt_band_status_name);
        progressLayout = (LinearLayout) findViewById(R.id.layout_bluetooth_connecting);
        bandImage = (SimpleDraweeView) findViewById(R.id.image_band);
        errorIcon = (ImageView) findViewById(R.id.layout_icon_error);
        statusText = (TextView) findViewById(R.id.txt_connection_status);
        errorText = (TextView) findViewById(R.id.layout_text_error);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        syncTimeText = (TextView) findViewById(R.id.txt_sync_time);

        orientationGroup = (RadioGroup) findViewById(R.id.radiogroup);
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // A device command is sent only when the value really changes.
                // syncDisplayOrientation sets displayOrientation before calling check(), so the
                // listener it triggers sees no change and does not resend.
                int oldOrientation = displayOrientation;
                switch (id) {
                    case R.id.radiobutton_publiclink:
                        displayOrientation = 0;
                        break;
                    case R.id.radiobutton_tapsearch:
                        displayOrientation = 1;
                        break;
                }

                if (oldOrientation != displayOrientation) {
                    bandManager.setDisplayOrientation(displayOrientation, new OnCompleteListener() {
                        @Override
                        public void onResult(int result, Object value) {
                            DeLog.band(">>> [Response] >>> [setDisplayOrientation result] = " + DeLog.bandResult(result));
                            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                            // Result 0 stores the new orientation. Any other result re-applies the
                            // stored preference to the radio group, which undoes the user's
                            // selection.
                            if (result == 0) {
                                PreferencesUtil.setBandDisplayOrientation(context, displayOrientation);
                            } else {
                                syncDisplayOrientation();
                            }
                        }
                    });
                }
            }
        });
        // Picks the initial state: message 3, 4 or 1, depending on the live connection, the
        // connected preference and whether firmware info is stored.
        checkBandConnection();
    }

    /**
     * Reloads every settings view and the cached MAC and firmware from preferences. The display
     * mode always shows the first label, and the radio group is re-synced to the stored
     * orientation.
     */
    private void updateBandInfo() {
        intervalText.setText(CommonUtil.getGeneralModeTime(context));
        displayModeText.setText(displayModeLabels.get(0));
        updateSleepTimeViews();
        lockerText.setText(CommonUtil.getBandLockerString(context));
        pageTitleText.setText(pageTitles[0]);
        bandMacAddress = PreferencesUtil.getBandMacAddress(context);
        bandFirmwareInfo = PreferencesUtil.getBandFirmwareInfo(context);
        macAddressText.setText(bandMacAddress);
        versionText.setText(bandFirmwareInfo);
        firmwareText.setText(bandFirmwareInfo);
        bandNameText.setText(PreferencesUtil.getBandName(context));
        syncDisplayOrientation();
    }

    /**
     * A live connection shows message 3 only if the connected preference also agrees. Otherwise,
     * stored firmware info marks a registered band (message 4), and empty firmware info means no
     * band (message 1).
     */
    private void checkBandConnection() {
        if (bandManager.getClient().isBandConnected()) {
            if (PreferencesUtil.getBandConnected(context)) {
                handler.sendEmptyMessage(3);
                syncTimeText.setText(CommonUtil.format(PreferencesUtil.getBandSyncInfo(context), "MM월 dd일 HH시 mm분 동기화"));
            } else {
                if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        } else {
            if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Posted to the UI thread because band result callbacks can call it. It updates
     * displayOrientation before check(), so the change listener does not send another command.
     */
    private void syncDisplayOrientation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtil.getBandDisplayOrientation(context) == 0) {
                    displayOrientation = 0;
                    if (orientationGroup.getCheckedRadioButtonId() != R.id.radiobutton_publiclink) {
                        orientationGroup.check(R.id.radiobutton_publiclink);
                    }
                } else {
                    displayOrientation = 1;
                    if (orientationGroup.getCheckedRadioButtonId() != R.id.radiobutton_tapsearch) {
                        orientationGroup.check(R.id.radiobutton_tapsearch);
                    }
                }
            }
        });
    }

    /**
     * Callback for the orientation reset made during first registration. Whatever the result, it
     * then turns do-not-disturb off, then requests the exercise history sync, and finally starts
     * the sleep sync. Each step starts only after the previous one answers.
     */
    private final OnCompleteListener displayOrientationCallback = new OnCompleteListener() {
        @Override
        public void onResult(int result, Object value) {
            DeLog.band(">>> [Response] >>> [setDisplayOrientation result] = " + DeLog.bandResult(result));
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
            if (result == 0) {
                PreferencesUtil.setBandDisplayOrientation(context, 0);
            } else {
                syncDisplayOrientation();
            }
            // This call is made on both the success and failure paths of the orientation result,
            // so a failed orientation command does not stop the rest of the chain.
            bandManager.setAlarmDoNotDisturb(false, new OnCompleteListener() {
                @Override
                public void onResult(int result, Object value) {
                    DeLog.band(">>> [Response] >>> [setAlarmDoNotDisturb result] = " + DeLog.bandResult(result));
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                    bandManager.requestExerciseSyncHistory(false, new IGpsInfoListener() {
                        @Override
                        public void stopExerciseFromBand(ActivityExerciseSaveModel gps) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                                    DeLog.band("운동 sync CallBack 성공");
                                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ");
                                    if (gps != null) {
                                        Toast.makeText(context, getResources().getString(R.string.watch_sync_succeed), Toast.LENGTH_SHORT).show();
                                        DeLog.band(getResources().getString(R.string.watch_sync_succeed));
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.watch_sync_not_sync), Toast.LENGTH_SHORT).show();
                                    }
                                    // The sleep sync is started after the exercise result is
                                    // shown, whether or not any exercise data (gps) came back.
                                    bandManager.requestGetUrbanSleepSync(true);
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    /**
     * On bind, the service is also stored on the application so other screens and the next
     * onCreate can reach it. This screen's listener is registered under the same key that onPause
     * clears.
     */
    private final ServiceConnection stepCounterConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            StepCounterService.LocalBinder binder = (StepCounterService.LocalBinder) service;
            stepCounterService = binder.getService();
            SHPApplication.getInstance().setStepCounterService(stepCounterService);
            stepCounterService.setStepCountListener("C03102", stepCountListener);
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            stepCounterService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_band);
        this.context = this;
        // Taken from the application first, so it may be non-null before onResume's bind
        // completes. onServiceConnected replaces it.
        this.stepCounterService = SHPApplication.getInstance().getStepCounterService();
        this.bandManager = SHPApplication.getInstance().getBandTwoManager();
        // Must be filled before initViews, which reads pageTitles[0].
        pageTitles = new String[] {
                getResources().getString(R.string.band_setting_title_01),
                getResources().getString(R.string.band_setting_title_02),
                getResources().getString(R.string.band_setting_title_03)
        };
        initActionBar(false, getResources().getString(R.string.title_setting_device));
        customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
            @Override
            public void onClick() { onBackPressed(); }
        });
        intervalLabels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.band_interval)));
        intervalValues = getResources().getIntArray(R.array.band_interval_int);
        lockerLabels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.band_locker_label)));
        lockerValues = getResources().getIntArray(R.array.band_locker_value);
        displayModeLabels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.band_mode)));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound on every resume and unbound in onPause. The listener is therefore attached only
        // while the screen is in the foreground.
        bindService(new Intent(this, StepCounterService.class), stepCounterConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // The listener is detached before unbinding, so the service stops calling into this
        // activity while it is paused.
        if (stepCounterService != null)
            stepCounterService.setStepCountListener("C03102", null);
        unbindService(stepCounterConnection);
        super.onPause();
    }

    /**
     * Receives band events from StepCounterService. Several methods post to runOnUiThread or to
     * the handler before touching views.
     */
    private IStepCountListener stepCountListener = new IStepCountListener() {
        @Override
        public void onConnected(String bandVersion, String macAddress, String firmWare) {
            switch (bandVersion) {
                case "CONNECTED":
                    PreferencesUtil.setBandVersion(context, "C03102");
                    bandMacAddress = macAddress;
                    bandFirmwareInfo = firmWare;
                    // The pairing flag decides between the delayed-follow-up message 0 and the
                    // direct connected state, message 3.
                    if (isPairingRequested) {
                        //f3. 밴드 화면 연결상태 view update
                        handler.sendEmptyMessage(0);
                    } else {
                        //f4. 밴드 화면 연결상태 view update
                        handler.sendEmptyMessage(3);
                    }
                    break;
                case "DISCONNECTED":
                    bandManager.getClient().unRegisterBandConnectStateCallback();
                    //f5. 밴드 기능 상태 update
                    handler.sendEmptyMessage(4);
                    break;
                // Any other status string is treated as a connection failure: the connect-state
                // callback is unregistered and the retry dialog is shown.
                default:
                    bandManager.getClient().unRegisterBandConnectStateCallback();
                    showDisconnectDialog();
                    break;
            }
        }

        @Override
        public void getBleList(BluetoothDevice device) {
            bleListAdapter.add(device);
        }

        // A true fail value with devices already listed leaves the list up and turns the left
        // button into cancel. With an empty list it shows message 2. A false value shows the retry
        // dialog.
        @Override
        public void bandScanCancel(boolean fail) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanAnimator != null) { stopBandScan(); }
                    if (fail) {
                        if (bleListAdapter.getCount() > 0) {
                            leftButton.setVisibility(View.VISIBLE);
                            leftButton.setText(getResources().getString(R.string.common_setting_cancel));
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        showDisconnectDialog();
                    }
                }
            });
        }

        @Override
        public void updateBandName(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bandNameText.setText(msg);
                }
            });
        }
    };

    /**
     * Shown only while the activity is alive and not already showing it. Its button restarts a
     * full scan.
     */
    private void showDisconnectDialog() {
        if (!isFinishing() && !isDestroyed()) {
            if (disconnectDialog == null) {
                disconnectDialog = new CommonDialog(context,
                        getResources().getString(R.string.common_setting_cancel),
                        "장치를 연결할 수 없습니다.",
                        new IDialogButtonListener() {
                            @Override
                            public void onLeftClick() {
                                // The scanning screen is posted before the scan starts, so devices
                                // reported by getBleList land in a visible list.
                                handler.sendEmptyMessage(6);
                                bandManager.bandScan("C03102");
                            }
                        });
            }
            if (!disconnectDialog.isShowing()) { disconnectDialog.show(); }
        }
    }

    @Override
    protected void onDestroy() {
        stepCountListener = null;
        super.onDestroy();
    }

    /**
     * While scanning or connecting, back cancels the attempt and returns to state 4 or 1,
     * depending on stored firmware info. Only a second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isScanning) {
            bandManager.requestDisConnectCallBack();
            bandManager.stopScan();
            if (!TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts the stored start and end times, in milliseconds, into hour and minute parts. For
     * example, 84,600,000 ms gives 84,600,000 / 3,600,000 = 23 hours, and the 1,800,000 ms
     * remainder gives 30 minutes, shown as "23:30".
     */
    private void updateSleepTimeViews() {
        sleepEndHour = (int) PreferencesUtil.getSleepModeEndTime(context) / (60 * 60 * 1000);
        sleepEndMinute = (int) (PreferencesUtil.getSleepModeEndTime(context) % (60 * 60 * 1000) / 60 / 1000);
        // An hour of 24 (a stored value of 86,400,000 ms) is displayed as "00:xx".
        sleepEndText.setText(String.format(CommonUtil.getLocale(),"%02d:%02d", sleepEndHour == 24 ? 0 : sleepEndHour, sleepEndMinute));
        sleepStartHour = (int) PreferencesUtil.getSleepModeStartTime(context) / (60 * 60 * 1000);
        sleepStartMinute = (int) (PreferencesUtil.getSleepModeStartTime(context) % (60 * 60 * 1000) / 60 / 1000);
        sleepStartText.setText(String.format(CommonUtil.getLocale(),"%02d:%02d", sleepStartHour == 24 ? 0 : sleepStartHour, sleepStartMinute));
        // CommonUtil.getSleepModeTime returns a start/end pair for today's date. Nothing about the
        // range or date is updated when it returns null.
        Pair<Long, Long> time = CommonUtil.getSleepModeTime(CommonUtil.getTodayDate(), PreferencesUtil.getSleepModeEndTime(context), PreferencesUtil.getSleepModeStartTime(context));
        if (time != null) {
            String hour, minute;
            // The duration is split into hours and minutes, and zero parts are dropped. For
            // example, 8.5 hours gives "8" + watch_time, then " 30" + watch_min, while exactly 8
            // hours omits the minute part.
            if (((time.second - time.first) / 60 / 60 / 1000) == 0) { hour = ""; } else { hour = ((time.second - time.first) / 60 / 60 / 1000) + getResources().getString(R.string.watch_time); }
            if (((time.second - time.first) % (60 * 60 * 1000) / 60 / 1000) == 0) { minute = ""; } else { minute = " " + (String.format(CommonUtil.getLocale(),"%02d", (time.second - time.first) % (60 * 60 * 1000) / 60 / 1000)) +getResources().getString(R.string.watch_min); }
            String settingDate = CommonUtil.format(time.first, "yyyyMMdd");
            // The extra date label appears only when the range starts on a day other than today.
            if (CommonUtil.getTodayDate().equals(settingDate)) {
                sleepDateText.setVisibility(View.GONE);
                sleepDateText.setText("");
            } else {
                sleepDateText.setVisibility(View.VISIBLE);
                sleepDateText.setText(getResources().getString(R.string.watch_next));
            }
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(hour)) {
                builder.append(hour);
            }
            if (!TextUtils.isEmpty(minute)) {
                builder.append(minute);
            }
            sleepRangeText.setText(builder.toString());
        }
    }

    /**
     * Which value to save is decided by comparing the dialog title with the setting_band_end
     * string. Any other title is treated as the start time.
     */
    private void showTimePickerDialog(int hour, int minute, final String title) {
        if (!isFinishing() && !isDestroyed()) {
            new CommonTimePickerDialog(context, hour, minute, title,
                    new ITimePickerListener() {
                        @Override
                        public void getDate(long time) {
                            if (getResources().getString(R.string.setting_band_end).equals(title)) {
                                if (PreferencesUtil.getBandConnected(context)) {
                                    PreferencesUtil.setSleepModeEndTime(context, time);
                                    bandManager.setSleepEndTime(time);
                                }
                            } else {
                                if (PreferencesUtil.getBandConnected(context)) {
                                    PreferencesUtil.setSleepModeStartTime(context, time);
                                    bandManager.setSleepStartTime(time);
                                }
                            }
                            // Runs even when nothing was saved because the band is disconnected,
                            // so the views fall back to the stored times.
                            updateSleepTimeViews();
                        }
                    }).show();
        }
    }

    /**
     * On success with a true flag, the same PutBandModel request is sent again with this listener.
     * A failure shows the common failure dialog for the returned code.
     */
    private final IHTTPListener putBandListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object data, boolean flag) {
            if (flag) {
                requestManager.sendRequest(context, new PutBandModel(context), putBandListener);
            }
        }
        @Override
        public void onFail(String code, String msg, Object data) {
            CommonUtil.showFailDialog(context, code, null);
        }
    };


    private void setupPageIndicator() {
        pageIndicator.setItemMargin(10);
        pageIndicator.setAnimDuration(300);
        pageIndicator.createDotPanel(3, R.mipmap.dot_black, R.mipmap.dot_gray);
    }

    /**
     * Mirrors putBandListener for UnBandModel: a true flag resends the unregister request, and a
     * failure shows the failure dialog.
     */
    private final IHTTPListener unBandListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object data, boolean flag) {
            if (flag) {
                requestManager.sendRequest(context, new UnBandModel(), unBandListener);
            }
        }
        @Override
        public void onFail(String code, String msg, Object data) {
            CommonUtil.showFailDialog(context, code, null);
        }
    };

    /**
     * Arguments in order are the settings scroll view, the disconnect area, the progress area, the
     * left button, the right button and the band image.
     */
    private void setViewVisibilities(int contentView, int disconnectView, int progressView,
                                     int leftButtonView, int rightButtonView, int resultView) {
        settingsScrollView.setVisibility(contentView);
        disconnectLayout.setVisibility(disconnectView);
        progressLayout.setVisibility(progressView);
        leftButton.setVisibility(leftButtonView);
        rightButton.setVisibility(rightButtonView);
        bandImage.setVisibility(resultView);
    }

    /**
     * The normal image uses the view's maximum size, while the one-button and disconnected images
     * use its minimum size. Any other resource keeps the maximum-size default.
     */
    private void loadBandImage(int resId) {
        int width = bandImage.getMaxWidth();
        int height = bandImage.getMaxHeight();

        switch (resId) {
            case R.drawable.basic_band_normal:
                width = bandImage.getMaxWidth();
                height = bandImage.getMaxHeight();
                break;
            case R.drawable.basic_band_one_btn:
            case R.drawable.basic_band_disconect:
                width  = bandImage.getMinimumWidth();
                height = bandImage.getMinimumHeight();
                break;
        }

        // New centred FrameLayout params replace the old ones each time, so the size chosen above
        // always takes effect.
        FrameLayout.LayoutParams bandImageParams = new FrameLayout.LayoutParams(width, height);
        bandImageParams.gravity = Gravity.CENTER;
        bandImage.setLayoutParams(bandImageParams);

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(resId)
                .build();
        // The drawable is loaded through Fresco from a resource URI with animations auto-playing,
        // so an animated resource starts at once.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        bandImage.setController(controller);
    }

    /**
     * The sub-screens use request codes 32 to 34, so onActivityResult can refresh the state when
     * they return. The reset screen is started without a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_notificiation_setting:
                startActivityForResult(new Intent(context, SettingBandNotiActivity.class), 32);
                break;
            case R.id.layout_band_info:
                startActivityForResult(new Intent(context, SettingBandFirmwareInfoActivity.class), 33);
                break;
            case R.id.layout_fitness:
                // The fitness screen opens only when the profile flag cfcUsrYn is "Y". Otherwise a
                // caution dialog is shown.
                if ("Y".equals(CommonUtil.getProfile(context).profile.cfcUsrYn)){
                    startActivityForResult(new Intent(context, SettingBandFitnessInfoActivity.class), 34);
                } else {
                    CommonUtil.showConfirmDialog(context, getResources().getString(R.string.dialog_caution_train), null);
                }
                break;
            case R.id.layout_reset:
                startActivity(new Intent(context, SettingBandResetActivity.class));
                break;
            case R.id.btn_band_left:
                // Empty stored firmware info means no band is registered, so the left button
                // starts a new pairing scan. Otherwise it reconnects to the stored MAC and name.
                // If Bluetooth is off, either path first asks to enable it (codes 3 and 4).
                if (TextUtils.isEmpty(PreferencesUtil.getBandFirmwareInfo(context))) {
                    isPairingRequested = true;
                    if (!bandManager.checkBluetooth()) {
                        // 블루투스 활성화
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 3);
                    } else {
                        //f2. 밴드를 스캔할 때까지 대기하는 화면으로 변경
                        handler.sendEmptyMessage(6);
                        //f3. 기기명 입력해서 밴드 스캔을 실행.
                        bandManager.bandScan("C03102");
                    }
                } else {
                    isPairingRequested = false;
                    if (!bandManager.checkBluetooth()) {
                        // 블루투스 활성화
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 4);
                    } else {
                        //f3. 밴드 연결 기다리는 화면으로 변경
                        handler.sendEmptyMessage(5);
                        //f4. 밴드 재연결 요청.
                        bandManager.requestConnect("C03102", PreferencesUtil.getBandMacAddress(context), PreferencesUtil.getBandName(context));
                    }
                }
                break;
            // In both state 3 (disconnect) and state 4 (unregister), this button disconnects the
            // band, sends the server unregister request, and shows the no-band state at once
            // without waiting for the server.
            case R.id.btn_band_right:
                DeLog.logBand("ㅡㅡㅡㅡ밴드 연결끊기 버튼 누름ㅡㅡㅡㅡ");
                //f2. band 연결해제 요청.
                bandManager.requestDisConnect();
                requestManager.sendRequest(context, new UnBandModel(), unBandListener);
                //f6. ui 업데이트.
                handler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * Codes 3, 4 and 5 resume a scan, a reconnect or a list-device connect after the user enables
     * Bluetooth, and do nothing if it was refused. Code 5 uses the saved selectedDeviceIndex, so
     * the scan list must still hold that row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            //밴드 스캔 요청
            if (resultCode == RESULT_OK) {
                //f1. 밴드를 스캔할 때까지 대기하는 화면으로 변경
                handler.sendEmptyMessage(6);
                //f2. 기기명 입력해서 밴드 스캔을 실행.
                bandManager.bandScan("C03102");
            }
        } else if (requestCode == 4) {
            //밴드 재연결 요청
            if (resultCode == RESULT_OK) {
                //2. 밴드 연결 기다리는 화면으로 변경
                handler.sendEmptyMessage(5);
                //연결요청
                bandManager.requestConnect("C03102", PreferencesUtil.getBandMacAddress(context), PreferencesUtil.getBandName(context));
            }
        } else if (requestCode == 5) {
            //밴드 연결 요청
            if (resultCode == RESULT_OK) {
                //2. 밴드 연결 기다리는 화면으로 변경 (연결중)
                handler.sendEmptyMessage(5);
                //1. 밴드 스캔 중지.
                bandManager.stopScan();
                //밴드 연결
                bandManager.requestConnect("C03102", bleListAdapter.getItem(selectedDeviceIndex).getAddress(), bleListAdapter.getItem(selectedDeviceIndex).getName());
                bleListAdapter.clear();
            }
        }else if (requestCode == 32 || requestCode == 33) {
            // On return from the notification or firmware screens, the firmware cache is refreshed
            // and the state is chosen again, since those screens may change what is stored.
            bandFirmwareInfo = PreferencesUtil.getBandFirmwareInfo(context);
            checkBandConnection();
        } else if (requestCode == 34) {
            bandFirmwareInfo = PreferencesUtil.getBandFirmwareInfo(context);
            checkBandConnection();
            if (resultCode == RESULT_OK) {
                Toast.makeText(context, getResources().getString(R.string.toast_booting_succeed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops the band scan and hides the icon. The animator is cancelled only if it is running.
     */
    private void stopBandScan() {
        bandManager.stopScan();
        scanIcon.setVisibility(View.INVISIBLE);
        if (scanAnimator.isStarted()) { scanAnimator.cancel(); }
    }

    /**
     * The isStarted guard keeps repeated scan messages from restarting the animation from the
     * start.
     */
    private void startScanAnimation() {
        if (!scanAnimator.isStarted()) {
            scanIcon.setVisibility(View.VISIBLE);
            scanAnimator.setTarget(scanIcon);
            scanAnimator.start();
        }
    }

    /**
     * Holds the devices found during a scan, in arrival order. Row i maps directly to
     * devices.get(i) for connection.
     */
    private class BleListAdapter extends BaseAdapter {
        private final List<BluetoothDevice> devices;
        private TextView deviceText;

        public BleListAdapter() {
            super();
            devices = new ArrayList<>();
        }

        public void clear() {
            devices.clear();
            notifyDataSetChanged();
        }

        /**
         * Devices already present, as judged by List.contains (equals), are skipped, so repeated
         * advertisements do not add rows.
         */
        public void add(BluetoothDevice device) {
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public BluetoothDevice getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed in, and inflates list_ble_item only
            // otherwise. Each row shows the device name and address.
            if (view == null) {
                view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_ble_item, viewGroup, false);
            }
            deviceText = (TextView) view.findViewById(R.id.layout_text_item_device);
            String model = devices.get(i).getName() + "  " + devices.get(i).getAddress();
            deviceText.setText(model);
            return view;
        }
    }

}
