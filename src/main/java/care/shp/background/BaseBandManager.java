/*
 * Drives a wearable band over Bluetooth: it finds nearby devices, connects to one, sends exercise,
 * step, sleep and notification commands through a band SDK client, and turns the band's replies
 * into save models for the server and raw rows for the local band database. A scan arms a
 * ten-second timeout in a weakly held handler, and each device found either starts a connection or
 * is passed to the step count listener. Stopping an exercise chains a stop command, a sync request
 * and a build of heart rate statistics, pause intervals and zone times, and the result then goes
 * to an IGpsInfoListener. A sleep sync stores and uploads sleep records and then starts a step
 * info request. State is shared through a few fields, preferences read and written through
 * PreferencesUtil, and the application singleton's GPS service, database and second band manager.
 */
package care.shp.background;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.model.BandSaveModel;
import care.shp.background.model.DWB100Model;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.DeLog;
import care.shp.common.utils.PreferencesUtil;
import care.shp.interfaces.IBandDataListener;
import care.shp.interfaces.IBaseBandListener;
import care.shp.interfaces.IGpsInfoListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IStepCountListener;
import care.shp.model.data.BandRawDataModel;
import care.shp.model.data.CommonProfileModel;
import care.shp.model.data.PauseModel;
import care.shp.model.server.ActivityExerciseSaveModel;
import care.shp.model.server.SleepMultiSaveModel;
import care.shp.model.server.SleepSaveModel;
import care.shp.server.RequestManager;
import care.shp.services.auth.activity.IntroActivity;

import com.alronor.wearable.band.sdk.core.BandUUID;
import com.alronor.wearable.band.sdk.core.ExerciseModeState;
import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client;
import com.alronor.wearable.band.sdk.core.item.ExerciseDisplaySettingItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistoryInfoItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncHrmDBItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseSyncDBItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseSyncItem;
import com.alronor.wearable.band.sdk.core.item.SleepSyncItem;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Nothing in this class assigns bandClient, so a caller must set it before use. Most methods
 * return early when it is null, but requestConnect, requestDisConnectCallBack and isBandConnected
 * call it with no check.
 */
public class BaseBandManager implements IBaseBandListener {

    /**
     * Message codes for the scan handler. The first is the scan timeout, which stopScan and
     * removeHandlerMessage cancel. The second resets do-not-disturb, and removeHandlerMessage does
     * not remove it.
     */
    private static final int DELAY_SCAN_MESSAGE = 0;
    private static final int DELAY_ALARM_DISTURB_MESSAGE = 1;
    /**
     * Text matched against the names of discovered devices. In own-band search a name that
     * contains it counts as the user's band. In other-device search only named devices without it
     * are listed.
     */
    private static final String BAND_NAME_SHPBAND1 = "SHPBAND1";
    /**
     * State strings passed to IStepCountListener.onConnected. The first is sent when the scan
     * times out in own-band search; the second is sent after the firmware version has been read.
     */
    private static final String BAND_STATE_NO_SEARCH_BAND = "NO_SEARCH_BAND";
    private static final String BAND_STATE_CONNECTED = "CONNECTED";
    /**
     * Scan limit in milliseconds. bandScan schedules the timeout message with this delay, so the
     * scan is torn down ten seconds after it starts unless stopScan or another bandScan removes
     * the message first.
     */
    private static final int SCAN_TIME_LIMIT = 10 * 1000;
    /**
     * Separator line written around each band request and its response in the debug log.
     */
    private static final String BAND_LOG_BAR = "\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161";
    /**
     * Log prefixes that mark outgoing band commands and incoming band replies.
     */
    private static final String LOG_BAND_REQ = "<<< [Request] <<< ";
    private static final String LOG_BAND_RES = ">>> [Response] >>> ";

    /**
     * SDK client that carries every band command and reply handled in this class.
     */
    protected PWB_Client bandClient;
    private Context context;
    /**
     * Receives scan results, connection states, step counts and other events meant for the UI. It
     * may be null, and each call site in this class checks it first.
     */
    protected IStepCountListener stepCountListener;
    /**
     * Callback that requestConnect registers on the client again before each connect. This class
     * never assigns it.
     */
    protected BandConnectStateCallback connectStateCallback;
    /**
     * Holds the last argument of bandScan or requestConnect. An empty value selects own-band
     * search, which connects to matching bands on its own. Any other value selects other-device
     * search, which lists non-matching devices. The value also decides which UUID set
     * requestConnect registers and what the timeout reports.
     */
    protected String connectedAddress = "";

    /**
     * Cached by getBluetoothAdapter. bandScan and onDeviceFound read this field directly, so they
     * depend on checkBluetooth having filled it first.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Subtracted from the band's calories for the last session of a stopped exercise that had
     * pauses. This class never sets it, so it stays 0 unless a caller changes it.
     */
    protected int baseCalory;
    /**
     * Devices seen since the last bandScan, cleared each time a scan starts. It is null when the
     * no-argument constructor was used.
     */
    private List<DWB100Model> scannedDevices;
    /**
     * True while deviceFoundReceiver is registered. It stops bandScan from registering the
     * receiver twice and stopScan from unregistering one that is not registered.
     */
    private boolean receiverRegistered;
    /**
     * Sends save models to the server. The Context constructor takes it from the application
     * singleton.
     */
    protected RequestManager requestManager;

    /**
     * Simple name of the runtime class, so a subclass logs under its own name.
     */
    protected final String logTag = getClass().getSimpleName();
    /**
     * Handler that runs the delayed scan timeout and the do-not-disturb reset. It holds this
     * manager only through a weak reference.
     */
    private final BleScanHandler scanHandler = new BleScanHandler(this);

    /**
     * Sorts devices by signal strength, strongest first. Passing the arguments to Integer.compare
     * in swapped order sorts descending, so -40, -75 and -60 end up as -40, -60, -75.
     */
    private final Comparator<DWB100Model> rssiComparator = new Comparator<DWB100Model>() {
        @Override
        public int compare(final DWB100Model first, final DWB100Model second) {
            return Integer.compare(second.getmRssi(), first.getmRssi());
        }
    };

    /**
     * Handles classic discovery results while registered. Each ACTION_FOUND intent supplies the
     * device, its RSSI (Short.MIN_VALUE when the extra is absent) and the stored band MAC address,
     * which onDeviceFound compares against the device.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String address = PreferencesUtil.getBandMacAddress(context);

                onDeviceFound(device, rssi, address);
            }
        }
    };

    /**
     * A static nested class with a weak reference, so a pending delayed message does not keep the
     * manager or its Context reachable. Once the manager has been collected, messages are dropped
     * without effect.
     */
    private static final class BleScanHandler extends Handler {
        private final WeakReference<BaseBandManager> managerRef;

        BleScanHandler(final BaseBandManager manager) {
            this.managerRef = new WeakReference<BaseBandManager>(manager);
        }

        @Override
        public void handleMessage(final Message message) {
            BaseBandManager manager = this.managerRef.get();
            if (manager == null) {
                return;
            }

            // Reached when ten seconds pass without a stopScan. The scan is torn down, the stored
            // connected flag is cleared and the client is told to disconnect, and only then does
            // the listener hear the outcome.
            switch (message.what) {
                case DELAY_SCAN_MESSAGE:
                    manager.stopScan();
                    PreferencesUtil.setBandConnected(manager.context, false);
                    manager.requestDisConnectCallBack();

                    // In own-band search the listener is told that no band was found. In
                    // other-device search it is told that the scan was cancelled.
                    if ("".equals(manager.connectedAddress)) {
                        if (manager.stepCountListener != null) {
                            manager.stepCountListener.onConnected(BAND_STATE_NO_SEARCH_BAND, null, null);
                        }
                    } else {
                        if (manager.stepCountListener != null) {
                            manager.stepCountListener.bandScanCancel(true);
                        }
                    }
                    return;

                // Resets the stored disturb position to 0 and turns do-not-disturb off, picking
                // the command path by the stored band version. An empty version sends the
                // DO_NOT_DISTURB_OFF custom content and notifies at once. Any other version goes
                // through the second band manager and notifies when that command replies.
                case DELAY_ALARM_DISTURB_MESSAGE:
                    PreferencesUtil.setBandDisturbPosition(manager.context, 0);

                    if ("".equals(PreferencesUtil.getBandVersion(manager.context))) {
                        manager.requestSetCustomContent("DO_NOT_DISTURB_OFF");

                        if (manager.stepCountListener != null) {
                            manager.stepCountListener.disturbModeCallBack();
                        }
                    } else {
                        // This inner listener captures manager as a strong reference, so the
                        // manager stays reachable until the band's reply arrives.
                        SHPApplication.getInstance().getBandTwoManager().setAlarmDoNotDisturb(false, new OnCompleteListener() {
                            @Override
                            public void onResult(final int responseCode, final Object result) {
                                if (manager.stepCountListener != null) {
                                    manager.stepCountListener.disturbModeCallBack();
                                }

                                DeLog.band(LOG_BAND_RES + "[setAlarmDoNotDisturb result] = " + DeLog.bandResult(responseCode));
                                DeLog.band(BAND_LOG_BAR);
                            }
                        });
                    }
            }
        }
    }

    /**
     * Leaves context, scannedDevices and requestManager null. Scanning, connecting, preference
     * access and the sync methods all need the Context constructor instead.
     */
    public BaseBandManager() {
    }

    /**
     * The receiver is registered on this context's application context, so registration is not
     * tied to an Activity passed in here.
     */
    public BaseBandManager(Context context) {
        this.context = context;
        this.scannedDevices = new ArrayList<>();
        requestManager = SHPApplication.getInstance().getRequestManager();
    }

    /**
     * Band Scan Start
     */
    @Override
    public void bandScan(String address) {
        // Set before anything else, because both the timeout handler and onDeviceFound branch on
        // it.
        this.connectedAddress = address;
        this.scannedDevices.clear();

        // Cancels any earlier timeout so repeated scans do not stack timers. The new timeout is
        // armed even when Bluetooth is unavailable, so the listener still gets a no-band or cancel
        // result ten seconds later.
        removeHandlerMessage();
        this.scanHandler.sendEmptyMessageDelayed(DELAY_SCAN_MESSAGE, SCAN_TIME_LIMIT);

        // checkBluetooth also fills bluetoothAdapter, which the startDiscovery call below reads
        // directly.
        if (checkBluetooth()) {
            if (!this.receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                this.context.getApplicationContext().registerReceiver(this.deviceFoundReceiver, filter);
                this.receiverRegistered = true;
            }
            // Starts classic discovery. Its results arrive as ACTION_FOUND broadcasts at
            // deviceFoundReceiver.
            this.bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Band Scan Stop
     */
    @Override
    public void stopScan() {
        // Removes the pending timeout first, so stopping from any path also suppresses the
        // timeout's disconnect and its listener call.
        removeHandlerMessage();

        // Discovery is cancelled and the receiver unregistered only while an adapter exists and is
        // enabled. If Bluetooth was switched off in the meantime, receiverRegistered stays true
        // and the next bandScan will not register the receiver again.
        if (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) {
            this.bluetoothAdapter.cancelDiscovery();

            if (this.receiverRegistered) {
                this.context.getApplicationContext().unregisterReceiver(this.deviceFoundReceiver);
                this.receiverRegistered = false;
            }
        }
    }

    /**
     * Band Request Disconnect CallBack
     */
    @Override
    public void requestDisConnectCallBack() {
        DeLog.band(BAND_LOG_BAR);
        DeLog.band(LOG_BAND_REQ + "[unRegisterBandConnectStateCallback]");
        DeLog.band(LOG_BAND_REQ + "[bandDisconnect]");
        DeLog.band(BAND_LOG_BAR);

        // Drops the connection state callback first and then asks the client to disconnect.
        // bandClient must be non-null here because there is no check.
        this.bandClient.unRegisterBandConnectStateCallback();
        this.bandClient.bandDisconnect();
    }

    /**
     * Band Request Disconnect
     */
    @Override
    public void requestDisConnect() {
        // Band preferences are cleared before the version is read, so the version check below runs
        // against the cleared preferences.
        PreferencesUtil.clearBandPreference(this.context);

        // Disconnect vibration is turned off first only when the stored version is empty. The
        // disconnect itself is always requested.
        if ("".equals(PreferencesUtil.getBandVersion(this.context))) {
            setBandDisconnectVibration(false);
        }

        requestDisConnectCallBack();
    }

    /**
     * Band Request Connect
     */
    @Override
    public void requestConnect(String last, final String address, String name) {
        // last replaces connectedAddress. An empty value registers the PWB_200 UUID set; any other
        // value registers PWB_250 and saves name as the band name.
        this.connectedAddress = last;
        DeLog.band("" + this.bandClient.getConnectionState().toString());
        DeLog.band("" + address);

        if ("".equals(this.connectedAddress)) {
            this.bandClient.registerBandUUID(BandUUID.PWB_200);
        } else {
            this.bandClient.registerBandUUID(BandUUID.PWB_250);
            PreferencesUtil.setBandName(this.context, name);
        }

        // Any earlier registration is dropped before connectStateCallback is registered, so a
        // repeated connect request starts from one registration.
        this.bandClient.unRegisterBandConnectStateCallback();
        this.bandClient.registerBandConnectStateCallback(this.connectStateCallback);
        this.bandClient.bandConnect(address);
        // The MAC is stored right after the connect call, whatever the outcome. A later own-band
        // scan then treats this device as the last one connected and connects to it directly.
        PreferencesUtil.setBandMacAddress(this.context, address);
    }

    /**
     * Bluetooth Support
     */
    @Override
    public boolean checkBluetooth() {
        // Needs the BLE system feature, an adapter and an enabled adapter. The && chain stops at
        // the first failure, and the getBluetoothAdapter call caches the adapter for the callers
        // that read the field.
        return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled();
    }

    /**
     * Handles a device found during discovery
     */
    private void onDeviceFound(BluetoothDevice device, int rssi, String address) {
        // Called for every device found. address is the stored band MAC and may be empty.
        if ("".equals(this.connectedAddress)) {
            //Own Band Search
            if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(BAND_NAME_SHPBAND1)) {
                // Every matching band is recorded with its RSSI, the stored device included.
                DWB100Model model = new DWB100Model(device.getAddress(), rssi);
                this.scannedDevices.add(model);

                // With a stored MAC, only that exact device starts a connection, after discovery
                // is cancelled; other matching bands are only recorded. With no stored MAC, each
                // matching band found calls connectBestDevice, so the first match already connects
                // to the strongest band seen so far.
                if (!TextUtils.isEmpty(address)) {
                    if (address.equals(device.getAddress())) {
                        this.bluetoothAdapter.cancelDiscovery();
                        requestConnect(this.connectedAddress, address, PreferencesUtil.getBandName(this.context)); // Last connected Device
                    }
                } else {
                    connectBestDevice();
                }
            }
        } else {
            //Other Device Search
            if (!TextUtils.isEmpty(device.getName())) {
                // Only named devices whose names lack the band marker are listed. Unnamed devices
                // and the user's own bands are ignored, and discovery keeps running.
                if (!device.getName().contains(BAND_NAME_SHPBAND1)) {
                    DWB100Model model = new DWB100Model(device.getAddress(), rssi);
                    this.scannedDevices.add(model);

                    if (this.stepCountListener != null) {
                        this.stepCountListener.getBleList(device);
                    }
                }
            }
        }
    }

    /**
     * Sorts the devices seen strongest first, then connects to the one findStrongestDevice picks,
     * keeping the current connectedAddress mode and the stored band name. Does nothing when the
     * list is empty.
     */
    private void connectBestDevice() {
        if (!this.scannedDevices.isEmpty()) {
            Collections.sort(this.scannedDevices, this.rssiComparator);
            requestConnect(this.connectedAddress, findStrongestDevice().getMacAddress(), PreferencesUtil.getBandName(this.context));
        }
    }

    /**
     * Returns the first entry whose RSSI is at least 65, or the first entry when none reaches it.
     * The list must not be empty, because get(0) on an empty list throws
     * IndexOutOfBoundsException; connectBestDevice checks this before calling.
     */
    private DWB100Model findStrongestDevice() {
        if (!this.scannedDevices.isEmpty()) {
            for (int index = 0; index < this.scannedDevices.size(); index++) {
                if (this.scannedDevices.get(index).getmRssi() >= 65) {
                    return this.scannedDevices.get(index);
                }
            }
        }
        return this.scannedDevices.get(0);
    }

    /**
     * Band Start Exercise
     */
    @Override
    public void startExercise(boolean isPPG) {
        // Nothing is sent when bandClient is null.
        if (this.bandClient != null) {
            // Only the step goal comes from preferences. Mode WALKING, distance 10, time 1440 and
            // altitude 500 are fixed.
            ExerciseGoalItem exerciseGoalItem = new ExerciseGoalItem();
            exerciseGoalItem.setMode(ExerciseModeState.WALKING);
            exerciseGoalItem.setGoalStep(PreferencesUtil.getGoalStepCount(this.context));
            exerciseGoalItem.setGoalDistance(10F);
            exerciseGoalItem.setGoalTime(1440);
            exerciseGoalItem.setGoalAltitude(500);

            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[startExercise]");
            this.bandClient.getExerciseMode().startExercise(exerciseGoalItem, 1013.2F,  new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[startExercise result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
            // The PPG interval flag is sent straight after the start command without waiting for
            // its reply, and the interval command's own reply is ignored.
            this.bandClient.getBandSettings().setExercisePPGInterval(isPPG, null);
        }
    }

    /**
     * Exercise Data Prepare
     */
    private List<BandSaveModel> buildExerciseSaveList() {
        // Builds a one-entry list from the GPS service's totals, used when no band data is used.
        // Minutes are the rounded total time divided by 60; for example, 150 gives 2.5 before
        // rounding.
        List<BandSaveModel> bandSaves = new ArrayList<>();
        BandSaveModel save = new BandSaveModel();

        int exerciseMin = CommonUtil.toMathRoundInt(SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d);
        save.exerciseId = SHPApplication.getInstance().getGpsInfoService().getmExerciseItem().exrcsId;
        // Calories come from CommonUtil.calorieFormula, given the exercise's MET value, the
        // rounded minutes and the profile weight.
        save.calory = CommonUtil.toMathRoundInt(CommonUtil.calorieFormula(SHPApplication.getInstance().getGpsInfoService().getmExerciseItem().exrcsMetVal, exerciseMin, CommonUtil.getProfile(this.context).profile.weight));
        save.exerciseMinute = exerciseMin;
        // Start and end come from the stored exercise times, not from the band.
        save.startDateTime = CommonUtil.format(PreferencesUtil.getExerciseStartTime(this.context), "");
        save.endDateTime = CommonUtil.format(PreferencesUtil.getExerciseEndTime(this.context), "");
        save.moveDistance = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getDistanceSum());
        save.avgSpeed = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getAvgSpeed());
        bandSaves.add(save);

        return bandSaves;
    }

    /**
     * Band Stop Exercise
     */
    @Override
    public void stopExercise(IGpsInfoListener iGpsInfoListener) {
        // The follow-up runs inside the stop reply whatever its response code.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[stopExercise]");
            this.bandClient.getExerciseMode().stopExercise(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[stopExercise result] = " + DeLog.bandResult(responseCode));
                    // With a listener, the stored band version picks the sync. An empty version
                    // uses getExerciseSyncFromBand; otherwise requestExerciseSyncHistory runs with
                    // isStopped true, so pauses apply to the last session. Without a listener only
                    // the exercise mode view flag is cleared.
                    if (iGpsInfoListener != null) {
                        if ("".equals(PreferencesUtil.getBandVersion(BaseBandManager.this.context))) {
                            getExerciseSyncFromBand(iGpsInfoListener);
                        } else {
                            requestExerciseSyncHistory(true, iGpsInfoListener);
                        }
                    } else {
                        PreferencesUtil.setExerciseModeView(BaseBandManager.this.context, false);
                    }
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Asks the band for the current walking session and turns it into an
     * ActivityExerciseSaveModel, or null when the session lasted under two minutes. Each reply
     * calls the listener once; nothing happens when bandClient is null.
     */
    private void getExerciseSyncFromBand(final IGpsInfoListener iGpsInfoListener) {
        if (this.bandClient != null) {
            ExerciseModeState exerciseModeState = ExerciseModeState.WALKING;

            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[getExerciseSync DWB-100]");
            this.bandClient.getExerciseMode().getExerciseSync(exerciseModeState, new OnCompleteListener() {
                @Override
                public void onResult(int responseCode, Object result) {
                    DeLog.band(LOG_BAND_RES + "[getExerciseSync result] = " + DeLog.bandResult(responseCode));
                    // Session bounds come from the stored start and end times. Each band record's
                    // minute offset is added to the start.
                    long bandStartTime = PreferencesUtil.getExerciseStartTime(BaseBandManager.this.context);
                    long bandEndTime = PreferencesUtil.getExerciseEndTime(BaseBandManager.this.context);

                    ActivityExerciseSaveModel activityExerciseSaveModel = null;
                    // Total time divided by 60 and compared with 2. For example, 90 gives 1.5, so
                    // the listener receives null.
                    double exerciseMin = SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d;

                    if (exerciseMin >= 2.0) {
                        List<BandSaveModel> bandSaves = null;
                        // The reply is cast whatever the response code. A null item falls through
                        // to the GPS-based list.
                        ExerciseSyncItem exerciseSyncItem = (ExerciseSyncItem) result;
                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncItem] = " + exerciseSyncItem);
                        if (exerciseSyncItem != null) {
                            String today = CommonUtil.getTodayDate();
                            DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncItem.getExerciseSyncDBItems()] = " + exerciseSyncItem.getExerciseSyncDBItems());
                            if (exerciseSyncItem.getExerciseSyncDBItems() != null && !exerciseSyncItem.getExerciseSyncDBItems().isEmpty()) {
                                List<BandSaveModel.HeartRateList> heartRateLists = new ArrayList<>();
                                bandSaves = new ArrayList<>();
                                List<Map<String, Object>> bandSensorList = new ArrayList<Map<String, Object>>();
                                Map<String, Object> heartRateSensorMap = new HashMap<String, Object>();
                                // Pause events keyed by time, taken from the GPS service and
                                // paired into intervals below.
                                Map<Long, Map<String, Long>> pauseMapList = SHPApplication.getInstance().getGpsInfoService().getPauseMapList();
                                List<PauseModel> pauseModels = new ArrayList<>();
                                PauseModel pauseModel = new PauseModel();

                                // Distance, speed and exercise id come from the GPS service; the
                                // band supplies the heart rate records.
                                BandSaveModel bandSaveModel = new BandSaveModel();
                                bandSaveModel.startDateTime = CommonUtil.format(bandStartTime, "");
                                bandSaveModel.endDateTime = CommonUtil.format(bandEndTime, "");
                                bandSaveModel.moveDistance = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getDistanceSum());
                                bandSaveModel.avgSpeed = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getAvgSpeed());
                                bandSaveModel.exerciseId = SHPApplication.getInstance().getGpsInfoService().getmExerciseItem().exrcsId;

                                long currTime;
                                int preTime = -1;

                                for (ExerciseSyncDBItem exerciseSyncDBItem : exerciseSyncItem.getExerciseSyncDBItems()) {
                                    // The offset in minutes becomes milliseconds and is added to
                                    // the start. For example, offset 5 with start S gives S +
                                    // 300000.
                                    currTime = exerciseSyncDBItem.getTime() * 60 * 1000;
                                    currTime = bandStartTime + currTime;

                                    // Each record at minute 3 throws away every sample gathered so
                                    // far and deletes stored band rows from the session start on.
                                    // Only records from that point onward then shape the result
                                    // and the stored rows.
                                    if (exerciseSyncDBItem.getTime() == 3) {
                                        bandSensorList.clear();
                                        heartRateLists.clear();
                                        SHPApplication.getInstance().getDB().getBand().deleteFromMillSec(bandStartTime);
                                    }

                                    // Runs of records with the same minute are reduced to the
                                    // first one. preTime only holds the last kept minute, so a
                                    // minute that returns after a different one is kept again.
                                    if (preTime == -1 || preTime != exerciseSyncDBItem.getTime()) {

                                        DeLog.band(BAND_LOG_BAR);
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncItem getStep] = " + exerciseSyncItem.getStep());
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncItem getDistance] = " + exerciseSyncItem.getDistance());
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncItem getSpeed] = " + exerciseSyncItem.getSpeed());
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncDBItem getHrm] = " + exerciseSyncDBItem.getHrm());
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncDBItem getTime] = " + exerciseSyncDBItem.getTime());
                                        DeLog.band(LOG_BAND_RES + "[getExerciseSync exerciseSyncDBItem getAltitude] = " + exerciseSyncDBItem.getAltitude());
                                        DeLog.band(BAND_LOG_BAR);

                                        // Each kept record becomes a raw row, stamped with the
                                        // computed time and today's phone step count. It carries
                                        // the session-wide step, distance and speed totals plus
                                        // this record's heart rate, altitude and minute.
                                        BandRawDataModel bandRawDataModel = new BandRawDataModel(today, currTime, SHPApplication.getInstance().getDB().getBand().getMobileStepCount(today), exerciseSyncItem.getStep(), exerciseSyncItem.getDistance(), 0, exerciseSyncDBItem.getHrm(), 0, exerciseSyncItem.getSpeed(), exerciseSyncDBItem.getAltitude(), exerciseSyncDBItem.getTime(), "", "");
                                        // The same sample also goes into the upload list, together
                                        // with the stored band MAC and firmware info.
                                        BandSaveModel.HeartRateList heartRate = new BandSaveModel.HeartRateList();
                                        heartRate.hrm = bandRawDataModel.hrm;
                                        heartRate.bdExrcsTm = CommonUtil.format(bandRawDataModel.dateLong, "");
                                        heartRate.address = PreferencesUtil.getBandMacAddress(BaseBandManager.this.context);
                                        heartRate.bndFmVer = PreferencesUtil.getBandFirmwareInfo(BaseBandManager.this.context);
                                        heartRateLists.add(heartRate);
                                        SHPApplication.getInstance().getDB().getBand().setRawData(bandRawDataModel);

                                        preTime = exerciseSyncDBItem.getTime();
                                        // Sensor maps hold a timestamp and heart rate for the zone
                                        // calculation. A fresh map is made after each add so that
                                        // list entries never share one map.
                                        heartRateSensorMap.put("DATE_MILLISEC", bandRawDataModel.dateLong);
                                        heartRateSensorMap.put("", bandRawDataModel.hrm);
                                        bandSensorList.add(heartRateSensorMap);
                                        heartRateSensorMap = new HashMap<String, Object>();
                                    }
                                }

                                // Pause keys are taken in the key set's iteration order and paired
                                // two at a time, first as start and second as end. For example,
                                // keys 1000, 2000 and 5000 give one interval from 1000 to 2000 and
                                // leave 5000 open.
                                if (pauseMapList != null && !pauseMapList.isEmpty()) {

                                    Iterator iterator = pauseMapList.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        long key = (long) iterator.next();

                                        // A key of 0L reads as unset and is overwritten by the
                                        // next key.
                                        if (pauseModel.getStartTime() == 0L) {
                                            pauseModel.setStartTime(key);
                                        } else if (pauseModel.getEndTime() == 0L) {
                                            pauseModel.setEndTime(key);
                                        }

                                        if (pauseModel.getStartTime() != 0L && pauseModel.getEndTime() != 0L) {
                                            pauseModels.add(pauseModel);
                                            pauseModel = new PauseModel();
                                        }
                                    }
                                }

                                // An open pause left by an odd number of keys ends at the stored
                                // exercise end time, so in the example 5000 runs to the end of the
                                // session.
                                if (pauseModel.getStartTime() != 0L && pauseModel.getEndTime() == 0L) {
                                    pauseModel.setEndTime(PreferencesUtil.getExerciseEndTime(BaseBandManager.this.context));
                                    pauseModels.add(pauseModel);
                                }

                                // Statistics are computed only when there is at least one heart
                                // rate sample, so the division below never divides by zero.
                                // Otherwise the heart rate fields keep their defaults.
                                if (!heartRateLists.isEmpty()) {
                                    int allHrm = 0;
                                    int maxHrm = heartRateLists.get(0).hrm;
                                    int minHrm = heartRateLists.get(0).hrm;

                                    for (int index = 0; index < heartRateLists.size(); index++) {
                                        allHrm = allHrm + heartRateLists.get(index).hrm;

                                        if (heartRateLists.get(index).hrm > maxHrm) {
                                            maxHrm = heartRateLists.get(index).hrm;
                                        }

                                        if (heartRateLists.get(index).hrm < minHrm) {
                                            minHrm = heartRateLists.get(index).hrm;
                                        }
                                    }

                                    // Integer division truncates. For example, samples 100, 120
                                    // and 131 add up to 351, giving an average of 117.
                                    int avgHrm = allHrm / heartRateLists.size();
                                    bandSaveModel.heartrateMax = maxHrm;
                                    bandSaveModel.heartrateMin = minHrm;
                                    bandSaveModel.heartrateAvg = avgHrm;
                                    bandSaveModel.heartrateList = heartRateLists;

                                    // Zone times come from the sensor maps and pauses over the
                                    // stored session span. The array is read at indexes 0 to 4, so
                                    // it must hold at least five values.
                                    int[] zones = CommonUtil.calculateSectionTime(BaseBandManager.this.context, PreferencesUtil.getExerciseStartTime(BaseBandManager.this.context), PreferencesUtil.getExerciseEndTime(BaseBandManager.this.context), bandSensorList, pauseModels);
                                    bandSaveModel.hrmZone1Tm = zones[0];
                                    bandSaveModel.hrmZone2Tm = zones[1];
                                    bandSaveModel.hrmZone3Tm = zones[2];
                                    bandSaveModel.hrmZone4Tm = zones[3];
                                    bandSaveModel.hrmZone5Tm = zones[4];

                                    // Fat burn minutes are zone 3 over 60, and muscle strength
                                    // minutes are zones 4 and 5 together over 60, each rounded by
                                    // toMathRoundInt. For example, a zone 3 value of 200 gives
                                    // 3.33 before rounding.
                                    bandSaveModel.fatBurnMinute = CommonUtil.toMathRoundInt(bandSaveModel.hrmZone3Tm / 60d);
                                    bandSaveModel.muscleStrengthMinute = CommonUtil.toMathRoundInt((bandSaveModel.hrmZone4Tm + bandSaveModel.hrmZone5Tm) / 60d);
                                }

                                // Minutes and calories come from the GPS service and
                                // CommonUtil.getExerciseCalorie, not from the band records.
                                bandSaveModel.exerciseMinute = CommonUtil.toMathRoundInt(SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d);
                                bandSaveModel.calory = CommonUtil.toMathRoundInt(CommonUtil.getExerciseCalorie(BaseBandManager.this.context, true, SHPApplication.getInstance().getGpsInfoService().getmExerciseItem(), bandStartTime));
                                bandSaves.add(bandSaveModel);
                            }
                        }
                        // Falls back to the GPS totals when the reply was null or held no records.
                        if (bandSaves == null) {
                            bandSaves = buildExerciseSaveList();
                        }

                        activityExerciseSaveModel = new ActivityExerciseSaveModel(bandSaves);
                    }

                    DeLog.band(BAND_LOG_BAR);
                    // The view flag is cleared on every reply, before the listener is called.
                    PreferencesUtil.setExerciseModeView(BaseBandManager.this.context, false);

                    if (iGpsInfoListener != null) {
                        iGpsInfoListener.stopExerciseFromBand(activityExerciseSaveModel);
                    }
                }
            });
        }
    }

    /**
     * Band Exercise History Sync
     */
    public void requestExerciseSyncHistory(final boolean isStopped, final IGpsInfoListener iGpsInfoListener) {
        // Turns exercise sessions into BandSaveModels, keeping only those of at least two minutes.
        // With a GPS service, a METs exercise skips the band and uses GPS totals, and other
        // exercises read the band history; when isStopped is true the last session counts as the
        // one just stopped. Without a GPS service every session uses the frequent exercise id and
        // the result is uploaded through sendExerciseSave.
        if (this.bandClient != null) {
            if (SHPApplication.getInstance().getGpsInfoService() != null) {
                // A METs exercise makes no band request. Under two minutes of GPS time, the
                // listener receives null.
                if (SHPApplication.getInstance().getGpsInfoService().isMets()) {

                    ActivityExerciseSaveModel activityExerciseSaveModel;
                    double exerciseMin = SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d;

                    if (exerciseMin >= 2.0) {
                        List<BandSaveModel> bandSaves = buildExerciseSaveList();
                        activityExerciseSaveModel = new ActivityExerciseSaveModel(bandSaves);
                    } else {
                        activityExerciseSaveModel = null;
                    }
                    PreferencesUtil.setExerciseModeView(BaseBandManager.this.context, false);

                    if (iGpsInfoListener != null) {
                        iGpsInfoListener.stopExerciseFromBand(activityExerciseSaveModel);
                    }
                } else {
                    // Asks the band for its whole walking history. The reply's session list and
                    // heart rate lists are matched by index.
                    ExerciseModeState exerciseModeState = ExerciseModeState.WALKING;

                    DeLog.logBand(BAND_LOG_BAR);
                    DeLog.logBand(LOG_BAND_REQ + "[getExerciseSyncHistory DWB-200]");
                    this.bandClient.getExerciseMode().getExerciseSyncHistory(exerciseModeState, new OnCompleteListener() {
                        @Override
                        public void onResult(int responseCode, Object result) {
                            DeLog.logBand(LOG_BAND_RES + "[getExerciseSyncHistory result] = " + DeLog.bandResult(responseCode));
                            ActivityExerciseSaveModel activityExerciseSaveModel = null;

                            ExerciseHistorySyncItem exerciseHistorySyncItem = (ExerciseHistorySyncItem) result;
                            DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory exerciseHistorySyncItem] = " + exerciseHistorySyncItem);
                            // A null reply or an empty session list falls back to the GPS totals
                            // when at least two minutes were recorded; otherwise the listener
                            // receives null.
                            if (exerciseHistorySyncItem != null) {
                                String today = CommonUtil.getTodayDate();
                                List<ExerciseHistoryInfoItem> exerciseList = exerciseHistorySyncItem.getExerciseSyncDBItems();
                                DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory exerciseList] = " + exerciseList);
                                if (exerciseList != null && !exerciseList.isEmpty()) {

                                    List<BandSaveModel> bandSaves = new ArrayList<>();
                                    for (int index = 0; index < exerciseList.size(); index++) {
                                        List<BandSaveModel.HeartRateList> heartRateLists = new ArrayList<>();

                                        // Each session's start and end come from the band itself.
                                        long bandStartTime = exerciseList.get(index).getStartTime();
                                        long bandEndTime = exerciseList.get(index).getEndTime();

                                        DeLog.band(BAND_LOG_BAR);
                                        DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem StartTime] = " + CommonUtil.format(bandStartTime, ""));
                                        DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem EndTime] = " + CommonUtil.format(bandEndTime, ""));
                                        DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem Time] = " + exerciseList.get(index).getTime());
                                        DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem Calory] = " + exerciseList.get(index).getCalories());
                                        DeLog.band(BAND_LOG_BAR);

                                        // Session length in whole minutes, as reported by the
                                        // band. A session of 1 minute is skipped entirely.
                                        int exerciseMin = exerciseList.get(index).getTime();
                                        if (exerciseMin >= 2) {
                                            BandSaveModel bandSaveModel = new BandSaveModel();
                                            bandSaveModel.startDateTime = CommonUtil.format(bandStartTime, "");
                                            bandSaveModel.endDateTime = CommonUtil.format(bandEndTime, "");
                                            List<PauseModel> pauseModels = new ArrayList<>();

                                            // Only the newest session of a just-stopped exercise
                                            // is tied to the GPS service. Its band bounds are
                                            // written back as the stored start and end times, and
                                            // its id, distance and speed come from the GPS
                                            // service.
                                            if (isStopped && index == exerciseList.size() - 1) {
                                                Map<Long, Map<String, Long>> pauseMapList = SHPApplication.getInstance().getGpsInfoService().getPauseMapList();
                                                PreferencesUtil.setExerciseStartTime(BaseBandManager.this.context, bandStartTime);
                                                PreferencesUtil.setExerciseEndTime(BaseBandManager.this.context, bandEndTime);
                                                bandSaveModel.exerciseId = SHPApplication.getInstance().getGpsInfoService().getmExerciseItem().exrcsId;
                                                bandSaveModel.moveDistance = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getDistanceSum());
                                                bandSaveModel.avgSpeed = CommonUtil.toDoubleDotOne(SHPApplication.getInstance().getGpsInfoService().getAvgSpeed());

                                                // With pauses, keys are paired into intervals as in
                                                // the single-session path, an open one closing at
                                                // this session's band end time, and their lengths
                                                // are summed in minutes.
                                                if (!pauseMapList.isEmpty()) {
                                                    PauseModel pauseModel = new PauseModel();
                                                    double pauseTime = 0;
                                                    Iterator iterator = pauseMapList.keySet().iterator();
                                                    while (iterator.hasNext()) {
                                                        long key = (long) iterator.next();

                                                        if (pauseModel.getStartTime() == 0L) {
                                                            pauseModel.setStartTime(key);
                                                        } else if (pauseModel.getEndTime() == 0L) {
                                                            pauseModel.setEndTime(key);
                                                        }

                                                        if (pauseModel.getStartTime() != 0 && pauseModel.getEndTime() != 0) {
                                                            pauseModels.add(pauseModel);
                                                            // Milliseconds become minutes. For example, a pause
                                                            // from 60000 to 240000 adds 3.
                                                            pauseTime += (pauseModel.getEndTime() - pauseModel.getStartTime()) / (1000d * 60);
                                                            pauseModel = new PauseModel();
                                                        }
                                                    }
                                                    if (pauseModel.getStartTime() != 0 && pauseModel.getEndTime() == 0) {
                                                        pauseModel.setEndTime(bandEndTime);
                                                        pauseModels.add(pauseModel);
                                                        pauseTime += (pauseModel.getEndTime() - pauseModel.getStartTime()) / (1000d * 60);
                                                    }
                                                    // A paused session subtracts baseCalory from the
                                                    // band calories and the pause minutes from the band
                                                    // minutes. For example, 30 minutes with 3 paused
                                                    // gives 27. Without pauses the band's values are
                                                    // used unchanged.
                                                    bandSaveModel.calory = exerciseList.get(index).getCalories() - BaseBandManager.this.baseCalory;
                                                    bandSaveModel.exerciseMinute = CommonUtil.toMathRoundInt(exerciseMin - pauseTime);
                                                } else {
                                                    bandSaveModel.calory = exerciseList.get(index).getCalories();
                                                    bandSaveModel.exerciseMinute = exerciseMin;
                                                }
                                            } else {
                                                // Earlier sessions, and every session when isStopped
                                                // is false, use the stored frequent exercise id with
                                                // the band's own calories and minutes.
                                                bandSaveModel.exerciseId = PreferencesUtil.getFrequentExercise(BaseBandManager.this.context);
                                                bandSaveModel.calory = exerciseList.get(index).getCalories();
                                                bandSaveModel.exerciseMinute = exerciseMin;
                                            }

                                            List<Map<String, Object>> bandSensorList = new ArrayList<Map<String, Object>>();
                                            // historyHrmList.get(index) assumes one heart rate
                                            // list per session, in the same order as exerciseList.
                                            // A shorter list throws IndexOutOfBoundsException.
                                            List<List<ExerciseHistorySyncHrmDBItem>> historyHrmList = exerciseHistorySyncItem.getExerciseSyncHrmDBItems();

                                            if (historyHrmList != null && !historyHrmList.isEmpty()) {
                                                long preTime = -1;
                                                for (ExerciseHistorySyncHrmDBItem hrm : historyHrmList.get(index)) {
                                                    DeLog.band(BAND_LOG_BAR);
                                                    DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory hrmItem getHrm] = " + hrm.getHrm());
                                                    DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory hrmItem getTime] = " + CommonUtil.format(hrm.getTime(), ""));
                                                    DeLog.band(BAND_LOG_BAR);

                                                    // A map is built for every sample, but it is added
                                                    // to bandSensorList only when addHeartRateSample
                                                    // keeps the sample.
                                                    Map<String, Object> heartRateSensorMap = new HashMap<String, Object>();
                                                    heartRateSensorMap.put("", hrm.getHrm());
                                                    heartRateSensorMap.put("DATE_MILLISEC", hrm.getTime());

                                                    if (isStopped && index == exerciseList.size() - 1 && !pauseModels.isEmpty()) {
                                                        // A sample inside any pause is left out
                                                        boolean isPauseTime = false;
                                                        for (PauseModel pause : pauseModels) {
                                                            // A sample at a pause's start or end time counts as
                                                            // inside the pause.
                                                            if (pause.getStartTime() <= hrm.getTime() && hrm.getTime() <= pause.getEndTime()) {
                                                                isPauseTime = true;
                                                                break;
                                                            }
                                                        }
                                                        // A sample is kept only if its heart rate is
                                                        // positive and its time differs from the last kept
                                                        // sample. preTime is updated from kept samples only.
                                                        if (!isPauseTime && hrm.getHrm() > 0 && (preTime == -1 || preTime != hrm.getTime())) {
                                                            preTime = addHeartRateSample(heartRateLists, today, bandSensorList, heartRateSensorMap);
                                                        }
                                                    } else if (hrm.getHrm() > 0 && (preTime == -1 || preTime != hrm.getTime())) {
                                                        preTime = addHeartRateSample(heartRateLists, today, bandSensorList, heartRateSensorMap);
                                                    }
                                                }
                                            }

                                            if (!heartRateLists.isEmpty()) {
                                                int allHrm = 0;
                                                int maxHrm = heartRateLists.get(0).hrm;
                                                int minHrm = heartRateLists.get(0).hrm;

                                                for (int tempIndex = 0; tempIndex < heartRateLists.size(); tempIndex++) {
                                                    allHrm = allHrm + heartRateLists.get(tempIndex).hrm;

                                                    if (heartRateLists.get(tempIndex).hrm > maxHrm) {
                                                        maxHrm = heartRateLists.get(tempIndex).hrm;
                                                    }

                                                    if (heartRateLists.get(tempIndex).hrm < minHrm) {
                                                        minHrm = heartRateLists.get(tempIndex).hrm;
                                                    }
                                                }

                                                // Truncating average, as in the single-session path.
                                                int avgHrm = allHrm / heartRateLists.size();

                                                DeLog.band("max = " + maxHrm);
                                                DeLog.band("min = " + minHrm);
                                                DeLog.band("avg = " + avgHrm);

                                                bandSaveModel.heartrateMax = maxHrm;
                                                bandSaveModel.heartrateMin = minHrm;
                                                bandSaveModel.heartrateAvg = avgHrm;
                                                bandSaveModel.heartrateList = heartRateLists;

                                                // Zones span this session's band bounds. pauseModels
                                                // is empty except for the stopped session when it
                                                // had pauses.
                                                int[] zones = CommonUtil.calculateSectionTime(BaseBandManager.this.context, bandStartTime, bandEndTime, bandSensorList, pauseModels);

                                                bandSaveModel.hrmZone1Tm = zones[0];
                                                bandSaveModel.hrmZone2Tm = zones[1];
                                                bandSaveModel.hrmZone3Tm = zones[2];
                                                bandSaveModel.hrmZone4Tm = zones[3];
                                                bandSaveModel.hrmZone5Tm = zones[4];

                                                bandSaveModel.fatBurnMinute = CommonUtil.toMathRoundInt(bandSaveModel.hrmZone3Tm / 60d);
                                                bandSaveModel.muscleStrengthMinute = CommonUtil.toMathRoundInt((bandSaveModel.hrmZone4Tm + bandSaveModel.hrmZone5Tm) / 60d);
                                            }
                                            bandSaves.add(bandSaveModel);
                                            DeLog.band(BAND_LOG_BAR);
                                        }
                                    }

                                    // If every session was under two minutes, the listener
                                    // receives null.
                                    if (!bandSaves.isEmpty()) {
                                        activityExerciseSaveModel = new ActivityExerciseSaveModel(bandSaves);
                                    }
                                } else {
                                    double exerciseMin = SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d;

                                    if (exerciseMin >= 2.0) {
                                        activityExerciseSaveModel = new ActivityExerciseSaveModel(buildExerciseSaveList());
                                    }
                                }
                            } else {
                                double exerciseMin = SHPApplication.getInstance().getGpsInfoService().getTotalTime() / 60d;

                                if (exerciseMin >= 2.0) {
                                    activityExerciseSaveModel = new ActivityExerciseSaveModel(buildExerciseSaveList());
                                }
                            }

                            DeLog.band(BAND_LOG_BAR);
                            // Cleared on every reply, before the listener is called.
                            PreferencesUtil.setExerciseModeView(BaseBandManager.this.context, false);

                            if (iGpsInfoListener != null) {
                                iGpsInfoListener.stopExerciseFromBand(activityExerciseSaveModel);
                            }
                        }
                    });
                }
            } else {
                // Without a GPS service the same history conversion runs with no pause handling.
                // Each session gets the frequent exercise id and the band's own calories and
                // minutes.
                ExerciseModeState exerciseModeState = ExerciseModeState.WALKING;

                DeLog.logBand(BAND_LOG_BAR);
                DeLog.logBand(LOG_BAND_REQ + "[getExerciseSyncHistory DWB-200]");
                this.bandClient.getExerciseMode().getExerciseSyncHistory(exerciseModeState, new OnCompleteListener() {
                    @Override
                    public void onResult(int responseCode, Object result) {
                        DeLog.logBand(LOG_BAND_RES + "[getExerciseSyncHistory result] = " + DeLog.bandResult(responseCode));

                        ExerciseHistorySyncItem exerciseHistorySyncItem = (ExerciseHistorySyncItem) result;
                        DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory exerciseHistorySyncItem] = " + exerciseHistorySyncItem);
                        if (exerciseHistorySyncItem != null) {
                            String today = CommonUtil.getTodayDate();
                            List<ExerciseHistoryInfoItem> exerciseList = exerciseHistorySyncItem.getExerciseSyncDBItems();
                            DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory exerciseList] = " + exerciseList);
                            if (exerciseList != null && !exerciseList.isEmpty()) {

                                List<BandSaveModel> bandSaves = new ArrayList<>();
                                for (int index = 0; index < exerciseList.size(); index++) {
                                    List<BandSaveModel.HeartRateList> heartRateLists = new ArrayList<>();

                                    long bandStartTime = exerciseList.get(index).getStartTime();
                                    long bandEndTime = exerciseList.get(index).getEndTime();

                                    DeLog.band(BAND_LOG_BAR);
                                    DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem StartTime] = " + CommonUtil.format(bandStartTime, ""));
                                    DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem EndTime] = " + CommonUtil.format(bandEndTime, ""));
                                    DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem Time] = " + exerciseList.get(index).getTime());
                                    DeLog.band(LOG_BAND_RES + "[ExerciseHistoryInfoItem Calory] = " + exerciseList.get(index).getCalories());
                                    DeLog.band(BAND_LOG_BAR);

                                    int exerciseMin = exerciseList.get(index).getTime();
                                    if (exerciseMin >= 2) {
                                        BandSaveModel bandSaveModel = new BandSaveModel();
                                        bandSaveModel.startDateTime = CommonUtil.format(bandStartTime, "");
                                        bandSaveModel.endDateTime = CommonUtil.format(bandEndTime, "");
                                        bandSaveModel.exerciseId = PreferencesUtil.getFrequentExercise(BaseBandManager.this.context);
                                        bandSaveModel.calory = exerciseList.get(index).getCalories();
                                        bandSaveModel.exerciseMinute = exerciseMin;

                                        List<Map<String, Object>> bandSensorList = new ArrayList<Map<String, Object>>();
                                        List<List<ExerciseHistorySyncHrmDBItem>> historyHrmList = exerciseHistorySyncItem.getExerciseSyncHrmDBItems();

                                        if (historyHrmList != null && !historyHrmList.isEmpty()) {
                                            long preTime = -1;
                                            for (ExerciseHistorySyncHrmDBItem hrm : historyHrmList.get(index)) {
                                                DeLog.band(BAND_LOG_BAR);
                                                DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory hrmItem getHrm] = " + hrm.getHrm());
                                                DeLog.band(LOG_BAND_RES + "[getExerciseSyncHistory hrmItem getTime] = " + CommonUtil.format(hrm.getTime(), ""));
                                                DeLog.band(BAND_LOG_BAR);

                                                Map<String, Object> heartRateSensorMap = new HashMap<String, Object>();
                                                heartRateSensorMap.put("", hrm.getHrm());
                                                heartRateSensorMap.put("DATE_MILLISEC", hrm.getTime());

                                                // Same filter as above: a positive heart rate, and a
                                                // time different from the last kept sample.
                                                if (hrm.getHrm() > 0 && (preTime == -1 || preTime != hrm.getTime())) {
                                                    preTime = addHeartRateSample(heartRateLists, today, bandSensorList, heartRateSensorMap);
                                                }
                                            }
                                        }

                                        if (!heartRateLists.isEmpty()) {
                                            int allHrm = 0;
                                            int maxHrm = heartRateLists.get(0).hrm;
                                            int minHrm = heartRateLists.get(0).hrm;

                                            for (int tempIndex = 0; tempIndex < heartRateLists.size(); tempIndex++) {
                                                allHrm = allHrm + heartRateLists.get(tempIndex).hrm;

                                                if (heartRateLists.get(tempIndex).hrm > maxHrm) {
                                                    maxHrm = heartRateLists.get(tempIndex).hrm;
                                                }

                                                if (heartRateLists.get(tempIndex).hrm < minHrm) {
                                                    minHrm = heartRateLists.get(tempIndex).hrm;
                                                }
                                            }

                                            int avgHrm = allHrm / heartRateLists.size();

                                            DeLog.band("max = " + maxHrm);
                                            DeLog.band("min = " + minHrm);
                                            DeLog.band("avg = " + avgHrm);

                                            bandSaveModel.heartrateMax = maxHrm;
                                            bandSaveModel.heartrateMin = minHrm;
                                            bandSaveModel.heartrateAvg = avgHrm;
                                            bandSaveModel.heartrateList = heartRateLists;

                                            // Zones are computed with null in place of the pause
                                            // list.
                                            int[] zones = CommonUtil.calculateSectionTime(BaseBandManager.this.context, bandStartTime, bandEndTime, bandSensorList, null);

                                            bandSaveModel.hrmZone1Tm = zones[0];
                                            bandSaveModel.hrmZone2Tm = zones[1];
                                            bandSaveModel.hrmZone3Tm = zones[2];
                                            bandSaveModel.hrmZone4Tm = zones[3];
                                            bandSaveModel.hrmZone5Tm = zones[4];

                                            bandSaveModel.fatBurnMinute = CommonUtil.toMathRoundInt(bandSaveModel.hrmZone3Tm / 60d);
                                            bandSaveModel.muscleStrengthMinute = CommonUtil.toMathRoundInt((bandSaveModel.hrmZone4Tm + bandSaveModel.hrmZone5Tm) / 60d);
                                        }
                                        bandSaves.add(bandSaveModel);
                                        DeLog.band(BAND_LOG_BAR);
                                    }
                                }
                                // A non-empty result is uploaded, and the listener hears from
                                // sendExerciseSave. The view flag is cleared on this path only.
                                if (!bandSaves.isEmpty()) {
                                    DeLog.band(BAND_LOG_BAR);
                                    ActivityExerciseSaveModel activityExerciseSaveModel = new ActivityExerciseSaveModel(bandSaves);

                                    PreferencesUtil.setExerciseModeView(BaseBandManager.this.context, false);
                                    sendExerciseSave(activityExerciseSaveModel, iGpsInfoListener);
                                } else {
                                    // Each empty or null outcome reports null to the listener.
                                    if (iGpsInfoListener != null) {
                                        iGpsInfoListener.stopExerciseFromBand(null);
                                    }
                                }
                            } else {
                                if (iGpsInfoListener != null) {
                                    iGpsInfoListener.stopExerciseFromBand(null);
                                }
                            }
                        } else {
                            if (iGpsInfoListener != null) {
                                iGpsInfoListener.stopExerciseFromBand(null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Band Exercise Status
     */
    @Override
    public void requestExerciseStatus(final IBandDataListener listener) {
        // When bandClient is null nothing is sent and the listener is never called.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[getExerciseStatus]");
            this.bandClient.getExerciseMode().getExerciseStatus(new OnCompleteListener() {
                @Override
                public void onResult(int responseCode, Object result) {
                    DeLog.band(LOG_BAND_RES + "[getExerciseStatus result] = " + DeLog.bandResult(responseCode));

                    boolean isExercise = false;

                    // Only a zero response code counts as success; the result is then an Object
                    // array whose first entry is the exercise flag. Any other code reports false.
                    if (responseCode == 0) {
                        Object[] data = (Object[]) result;
                        isExercise = (boolean) data[0];
                    }

                    DeLog.band(LOG_BAND_RES + "[getExerciseStatus isExercise] = " + isExercise);
                    DeLog.band(BAND_LOG_BAR);

                    // listener must be non-null, since it is called on every reply.
                    listener.checkExerciseMode(isExercise);
                }
            });
        }
    }

    /**
     * Band Urban Mode Info
     */
    @Override
    public void getUrbanModeInfo(final boolean isNfc) {
        // Reads the band's urban mode totals; does nothing when bandClient is null.
        if (this.bandClient != null) {
            this.bandClient.getUrbanMode().getUrbanInfo(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    // On success, the band's step, distance, heart rate, calorie and stress totals
                    // are stored as one raw row stamped with the current time, and the step count
                    // goes to the listener.
                    if (responseCode == 0) {

                        UrbanInfoItem urbanInfoItem = (UrbanInfoItem) result;
                        int calStep = urbanInfoItem.getStep();
                        float kcalDistance = urbanInfoItem.getDistance();
                        int calHrm = urbanInfoItem.getHrm();
                        int calCalorie = urbanInfoItem.getCalories();
                        int calStress = urbanInfoItem.getStress();

                        BandRawDataModel bandRawDataModel = new BandRawDataModel(CommonUtil.getTodayDate(), System.currentTimeMillis(), 0, calStep, kcalDistance, calCalorie, calHrm, calStress, 0, 0, 0, "", "");
                        SHPApplication.getInstance().getDB().getBand().setRawData(bandRawDataModel);

                        if (BaseBandManager.this.stepCountListener != null) {
                            BaseBandManager.this.stepCountListener.bandStepData(calStep);
                        }

                        // The goal notification needs three things: the called flag unset, the
                        // step goal reached and goal push enabled. requestGoalNoti sets the flag
                        // when the band accepts the notification, so it fires once.
                        if (!PreferencesUtil.getGoalNotiCalled(BaseBandManager.this.context) && calStep >= PreferencesUtil.getGoalStepCount(BaseBandManager.this.context) && PreferencesUtil.getGoalStepNotiPush(BaseBandManager.this.context)) {
                            requestGoalNoti();
                        }

                        // When the home info flag is set, a history sync with isStopped false runs
                        // through the second band manager. The flag is cleared only when that sync
                        // answers, and the listener then shows a toast for the result, which may
                        // be null.
                        if (PreferencesUtil.getCallHomeInfoApi(BaseBandManager.this.context)) {
                            SHPApplication.getInstance().getBandTwoManager().requestExerciseSyncHistory(false, new IGpsInfoListener() {
                                    @Override
                                    public void stopExerciseFromBand(final ActivityExerciseSaveModel activityExerciseSaveModel) {
                                        PreferencesUtil.setCallHomeInfoApi(BaseBandManager.this.context, false);

                                        if (BaseBandManager.this.stepCountListener != null) {
                                            BaseBandManager.this.stepCountListener.showActivitySyncToast(activityExerciseSaveModel);
                                        }
                                    }
                            });
                        }
                    }

                    // The NFC step below runs on every reply, a failed one included, and reads the
                    // stored profile.
                    CommonProfileModel profileModel = CommonUtil.getProfile(BaseBandManager.this.context).profile;

                    if (isNfc) {
                        if ("".equals(profileModel.cfcUsrYn)) {
                            CommonProfileModel.CfcInfo cfcInfo = profileModel.cfcInfo;

                            if (cfcInfo != null) {
                                // The first checks reject null or empty values so that trim cannot
                                // throw; the second set rejects values made only of whitespace.
                                // Only then is cfcInfo.nfcData written through the second band
                                // manager.
                                if (!TextUtils.isEmpty(cfcInfo.major) && !TextUtils.isEmpty(cfcInfo.minor) && !TextUtils.isEmpty(cfcInfo.cfcFtnsId)) {
                                    if (!TextUtils.isEmpty(cfcInfo.major.trim()) && !TextUtils.isEmpty(cfcInfo.minor.trim()) && !TextUtils.isEmpty(cfcInfo.cfcFtnsId.trim())) {
                                        SHPApplication.getInstance().getBandTwoManager().writeNFC(cfcInfo.nfcData, new OnCompleteListener() {
                                            @Override
                                            public void onResult(int responseCode, Object result) {
                                                DeLog.band(LOG_BAND_RES + "[writeNFCInfo result] = " + DeLog.bandResult(responseCode));
                                                DeLog.band(BAND_LOG_BAR);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Exercise Data Send To Server
     */
    private void sendExerciseSave(final ActivityExerciseSaveModel activityExerciseSaveModel, final IGpsInfoListener iGpsInfoListener) {
        // Uploads the model and reports it to the listener once the server answers with isUebWifi
        // false. While that flag comes back true, the same request is sent again with this same
        // listener, so it repeats until a false answer or a failure. A failure reports null.
        IHTTPListener httpListener = new IHTTPListener() {
            @Override
            public void onSuccess(Object requestCode, final boolean isUebWifi) {
                if (isUebWifi) {
                    BaseBandManager.this.requestManager.sendRequest(BaseBandManager.this.context, activityExerciseSaveModel, this);
                } else {
                    if (iGpsInfoListener != null) {
                        iGpsInfoListener.stopExerciseFromBand(activityExerciseSaveModel);
                    }
                }
            }

            @Override
            public void onFail(String logCode, String msg, Object httpCode) {
                if (iGpsInfoListener != null) {
                    iGpsInfoListener.stopExerciseFromBand(null);
                }
            }
        };

        // First send; any resends are made from onSuccess.
        this.requestManager.sendRequest(this.context, activityExerciseSaveModel, httpListener);
    }

    /**
     * PPG Heart Rate Data Setting
     */
    private long addHeartRateSample(final List<BandSaveModel.HeartRateList> heartRateList, final String today, final List<Map<String, Object>> sensors, final Map<String, Object> sampleMap) {
        // Reads the heart rate and time from the sample map and appends the map to sensors. It
        // stores a raw row with today's phone step count and every other total at zero, and adds
        // an upload entry with the band MAC and firmware info. Returns the sample time so the
        // caller can update preTime.
        int hrm = (int) sampleMap.get("");
        long dateLong = (long) sampleMap.get("DATE_MILLISEC");
        sensors.add(sampleMap);

        BandRawDataModel model = new BandRawDataModel(today, dateLong, SHPApplication.getInstance().getDB().getBand().getMobileStepCount(today), 0, 0, 0, hrm, 0, 0, 0, 0, "", "");
        BandSaveModel.HeartRateList heartRate = new BandSaveModel.HeartRateList();
        heartRate.hrm = model.hrm;
        heartRate.bdExrcsTm = CommonUtil.format(model.dateLong, "");
        heartRate.address = PreferencesUtil.getBandMacAddress(this.context);
        heartRate.bndFmVer = PreferencesUtil.getBandFirmwareInfo(this.context);
        heartRateList.add(heartRate);

        SHPApplication.getInstance().getDB().getBand().setRawData(model);

        return dateLong;
    }

    /**
     * Urban Goal Step Setting
     */
    @Override
    public void setUrbanGoalStep(int goalStep) {
        // The goal is sent as given, and the reply is only logged.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[setUrbanGoalStep] = " + goalStep);
            this.bandClient.getUrbanMode().setUrbanGoalStep(goalStep, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[setUrbanGoalStep result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Urban Mode Sleep Sync
     */
    @Override
    public void requestGetUrbanSleepSync(final boolean isNfc) {
        if (this.bandClient != null) {
            DeLog.logBand(BAND_LOG_BAR);
            DeLog.logBand(LOG_BAND_REQ + "[getUrbanSleepSync]");
            this.bandClient.getUrbanMode().getUrbanSleepSync(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.logBand(LOG_BAND_RES + "[getUrbanSleepSync result] = " + DeLog.bandResult(responseCode));
                    // Sleep records are handled only for a zero response code and a non-empty
                    // list. The follow-up info request below runs either way.
                    if (responseCode == 0) {
                        final List<SleepSyncItem> sleepSyncItems = (List<SleepSyncItem>) result;
                        if (sleepSyncItems != null && !sleepSyncItems.isEmpty()) {
                            // With an empty stored version, only the last record is stored and
                            // uploaded. Otherwise every record is stored and the list is merged
                            // before upload.
                            if ("".equals(PreferencesUtil.getBandVersion(BaseBandManager.this.context))) {
                                SleepSyncItem sleepSyncItem = sleepSyncItems.get(sleepSyncItems.size() - 1);

                                DeLog.band(BAND_LOG_BAR);
                                DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync CurrentSleepTime] = " + CommonUtil.format(sleepSyncItem.getCurrentSleepTime(), ""));
                                DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync StartSleepTime] = " + CommonUtil.format(sleepSyncItem.getStartSleepTime(), ""));
                                DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync EndSleepTime] = " + CommonUtil.format(sleepSyncItem.getEndSleepTime(), ""));
                                DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync TotalDeep] = " + sleepSyncItem.getTotalDeep());
                                DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync TotalLight] = " + sleepSyncItem.getTotalLight());
                                DeLog.band(BAND_LOG_BAR);

                                // The row is keyed by today's date and stamped with the current
                                // time. It holds the band's start, end and current sleep times,
                                // hours and totals.
                                SHPApplication.getInstance().getDB().getBand().setSleepData(CommonUtil.getTodayDate(), System.currentTimeMillis(), 0L, sleepSyncItem.getStartSleepTime(), sleepSyncItem.getEndSleepTime(), sleepSyncItem.getCurrentSleepTime(), sleepSyncItem.getSleepHour(), sleepSyncItem.getTotalTime(), sleepSyncItem.getTotalDeep(), sleepSyncItem.getTotalLight(), sleepSyncItem.getHourDeep(), sleepSyncItem.getHourLight(), "");

                                final List<SleepSaveModel> sleepSaveModelList = new ArrayList<>();
                                final SleepSaveModel sleepSaveModel = new SleepSaveModel(sleepSyncItem.getCurrentSleepTime(), CommonUtil.format(sleepSyncItem.getStartSleepTime(), ""), CommonUtil.format(sleepSyncItem.getEndSleepTime(), ""), sleepSyncItem.getTotalDeep(), sleepSyncItem.getTotalLight());
                                sleepSaveModelList.add(sleepSaveModel);

                                final SleepMultiSaveModel multiSaveModel = new SleepMultiSaveModel(sleepSaveModelList);

                                // When the server answers with isUebWifi true, the same model is
                                // sent once more. Today's sleep rows are then marked as sent only
                                // if that second send succeeds. Otherwise they are marked as sent
                                // at once.
                                BaseBandManager.this.requestManager.sendRequest(BaseBandManager.this.context, multiSaveModel, new IHTTPListener() {
                                    @Override
                                    public void onSuccess(Object requestCode, final boolean isUebWifi) {
                                        if (isUebWifi) {
                                            BaseBandManager.this.requestManager.sendRequest(BaseBandManager.this.context, multiSaveModel, new IHTTPListener() {
                                                @Override
                                                public void onSuccess(final Object requestCode, final boolean isUebWifi) {
                                                    SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                                                }
                                            });
                                        } else {
                                            SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                                        }
                                    }
                                });
                            } else {
                                // Merge state: currTime and startTime belong to the last kept
                                // model, and sleepPosition is that model's index in
                                // sleepSaveModels.
                                List<SleepSaveModel> sleepSaveModels = new ArrayList<>();
                                long currTime = 0;
                                String startTime = null;
                                int sleepPosition = 0;
                                String endTime;

                                for (SleepSyncItem sleepSyncItem : sleepSyncItems) {
                                    DeLog.band(BAND_LOG_BAR);
                                    DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync CurrentSleepTime] = " + CommonUtil.format(sleepSyncItem.getCurrentSleepTime(), ""));
                                    DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync StartSleepTime] = " + CommonUtil.format(sleepSyncItem.getStartSleepTime(), ""));
                                    DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync EndSleepTime] = " + CommonUtil.format(sleepSyncItem.getEndSleepTime(), ""));
                                    DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync TotalDeep] = " + sleepSyncItem.getTotalDeep());
                                    DeLog.band(LOG_BAND_RES + "[getUrbanSleepSync TotalLight] = " + sleepSyncItem.getTotalLight());
                                    DeLog.band(BAND_LOG_BAR);

                                    // Every record is stored locally, including those left out of
                                    // the upload below.
                                    SHPApplication.getInstance().getDB().getBand().setSleepData(CommonUtil.getTodayDate(), System.currentTimeMillis(), 0L, sleepSyncItem.getStartSleepTime(), sleepSyncItem.getEndSleepTime(), sleepSyncItem.getCurrentSleepTime(), sleepSyncItem.getSleepHour(), sleepSyncItem.getTotalTime(), sleepSyncItem.getTotalDeep(), sleepSyncItem.getTotalLight(), sleepSyncItem.getHourDeep(), sleepSyncItem.getHourLight(), "");

                                    // The first record always starts a new model.
                                    if (TextUtils.isEmpty(startTime)) {
                                        currTime = sleepSyncItem.getCurrentSleepTime();
                                        startTime = CommonUtil.format(sleepSyncItem.getStartSleepTime(), "");
                                        endTime = CommonUtil.format(sleepSyncItem.getEndSleepTime(), "");
                                        int totalDeep = sleepSyncItem.getTotalDeep();
                                        int totalLight = sleepSyncItem.getTotalLight();
                                        sleepSaveModels.add(new SleepSaveModel(currTime, startTime, endTime, totalDeep, totalLight));
                                        sleepPosition = sleepSaveModels.size() - 1;
                                    } else {
                                        long sleepCurrTime = sleepSyncItem.getCurrentSleepTime();
                                        String sleepStartTime = CommonUtil.format(sleepSyncItem.getStartSleepTime(), "");
                                        String sleepEndTime = CommonUtil.format(sleepSyncItem.getEndSleepTime(), "");
                                        int totalDeep = sleepSyncItem.getTotalDeep();
                                        int totalLight = sleepSyncItem.getTotalLight();

                                        // A record with the same formatted start as the last kept
                                        // one replaces that model when its current sleep time is
                                        // later, and is skipped otherwise. A new start adds a
                                        // model. For example, starts A, A, B with current times
                                        // 100, 200, 50 upload two models: the second A record and
                                        // the B record.
                                        if (startTime.equals(sleepStartTime)) {
                                            if (currTime < sleepCurrTime) {
                                                sleepSaveModels.set(sleepPosition, new SleepSaveModel(sleepCurrTime, sleepStartTime, sleepEndTime, totalDeep, totalLight));
                                            } else {
                                                // continue leaves startTime and currTime unchanged,
                                                // so the next record is compared with the kept one.
                                                continue;
                                            }
                                        } else {
                                            sleepSaveModels.add(new SleepSaveModel(sleepCurrTime, sleepStartTime, sleepEndTime, totalDeep, totalLight));
                                            sleepPosition = sleepSaveModels.size() - 1;
                                        }

                                        startTime = sleepStartTime;
                                        currTime = sleepCurrTime;
                                    }
                                }
                                final SleepMultiSaveModel multiSaveModel = new SleepMultiSaveModel(sleepSaveModels);

                                // Same resend and mark-as-sent handling as the single-record path.
                                BaseBandManager.this.requestManager.sendRequest(BaseBandManager.this.context, multiSaveModel, new IHTTPListener() {
                                    @Override
                                    public void onSuccess(Object requestCode, final boolean isUebWifi) {
                                        if (isUebWifi) {
                                            BaseBandManager.this.requestManager.sendRequest(BaseBandManager.this.context, multiSaveModel, new IHTTPListener() {
                                                @Override
                                                public void onSuccess(final Object requestCode, final boolean isUebWifi) {
                                                    SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                                                }
                                            });
                                        } else {
                                            SHPApplication.getInstance().getDB().getBand().updateSleepDataSendStatus(CommonUtil.getTodayDate());
                                        }
                                    }
                                });
                            }
                        }
                    }

                    DeLog.band(BAND_LOG_BAR);
                    // Step info is fetched next, whatever the sleep reply's code. An empty stored
                    // version calls getUrbanModeInfo with NFC off. Any other version calls the
                    // second band manager's PPG info sync, which does receive isNfc.
                    if ("".equals(PreferencesUtil.getBandVersion(BaseBandManager.this.context))) {
                        getUrbanModeInfo(false);
                    } else {
                        SHPApplication.getInstance().getBandTwoManager().getUrbanPPGInfoSync(isNfc);
                    }
                }
            });
        }
    }

    /**
     * Band Custom Content Setting
     */
    @Override
    public void requestSetCustomContent(String mode) {
        // Maps each mode name to a command number and a vibration flag, always with turnOn false
        // and an empty message. An unknown mode sends nothing, and a null mode makes the string
        // switch throw NullPointerException.
        switch (mode) {
            case "SHP":
                setCustomContentCommand(10, false, false, new byte[]{});
                return;

            case "WAKEUP":
                setCustomContentCommand(30, true, false, new byte[]{});
                return;

            case "GOSLEEP":
                setCustomContentCommand(30, true, false, new byte[]{});
                return;

            case "TAKEMEDICINE":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "CLINIC":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "LUNCH":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "DINER":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "MEALTIME_1":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "MEALTIME_2":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "MEALTIME_3":
                setCustomContentCommand(20, true, false, new byte[]{});
                return;

            case "TAKE_WATER":
                setCustomContentCommand(10, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0000ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0100ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0200ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0300ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0400ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0500ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0600ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0700ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0800ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_0900ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1000ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1100ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1200ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1300ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1400ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1500ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "TAKE_WATER_1600ML":
                setCustomContentCommand(2, false, false, new byte[]{});
                return;

            case "DO_NOT_DISTURB_ON":
                setCustomContentCommand(5, false, false, new byte[]{});
                return;

            case "DO_NOT_DISTURB_OFF":
                setCustomContentCommand(5, true, false, new byte[]{});
                return;

            case "MEALTIMER_20MIN":
                setCustomContentCommand(10, true, false, new byte[]{});
                return;

            case "MEALTIMER_15MIN":
                setCustomContentCommand(10, false, false, new byte[]{});
                return;

            case "MEALTIMER_10MIN":
                setCustomContentCommand(10, false, false, new byte[]{});
                return;

            case "MEALTIMER_05MIN":
                setCustomContentCommand(10, false, false, new byte[]{});
                return;

            case "MEALTIMER_00MIN":
                setCustomContentCommand(10, true, false, new byte[]{});
                return;
        }
    }

    /**
     * Band Content Setting
     */
    @Override
    public void requestSetCustomContentCalories(String customMessage, boolean vibration, boolean turnOn) {
        // Builds a fixed 24-byte message from a vibration marker, the number's four digit glyphs
        // and a trailing block, then sends it as command 20 with turnOn.
        if (this.bandClient != null) {
            List<Byte> byteList = new ArrayList<>();

            //진동신호 여부
            if (vibration) {
                appendBytes(byteList, new byte[]{});
            } else {
                appendBytes(byteList, new byte[]{});
            }

            //칼로리 숫자 4자리
            int customNum = CommonUtil.parseInt(customMessage, 1);
            int temp = 4;
            appendNumberDigits(byteList, customNum, temp);

            appendBytes(byteList, new byte[]{});

            // Only the first 24 collected bytes are copied. The list must hold at least 24, or get
            // throws IndexOutOfBoundsException.
            byte[] message = new byte[24];
            for (int index = 0; index < message.length; index++) {
                message[index] = byteList.get(index);
            }

            setCustomContentCommand(20, turnOn, false, message);
        }
    }

    /**
     * Band Number Setting
     */
    private void appendNumberDigits(final List<Byte> byteList, int numbers, final int digits) {
        // Writes numbers as exactly digits glyphs, most significant first. Each step divides by 10
        // to the power of the remaining places, then subtracts that digit's value back out. Zeros
        // before the first nonzero digit take the leading-zero branch, and later zeros use case 0.
        // For example, 305 with 4 digits gives a leading zero, then 3, then case 0, then 5.
        boolean isNotZero[] = new boolean[digits + 1];
        int temp = digits - 1;
        int digit;

        for (int index = 0; index < digits; index++) {
            digit = numbers / (int) Math.pow(10, temp - index);

            // isNotZero[index] turns true once any earlier digit was nonzero, because each digit
            // written through the switch sets the next slot. The array has digits + 1 slots so
            // that the last write stays in bounds.
            if (isNotZero[index] || digit != 0) {
                // A quotient above 9 matches no case and appends nothing; it appears when numbers
                // has more than digits digits. For example, 12345 with 4 digits first gives 12,
                // leaving 345 for the remaining places.
                switch (digit) {
                    case 0:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 1:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 2:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 3:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 4:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 5:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 6:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 7:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 8:
                        appendBytes(byteList, new byte[]{});
                        break;

                    case 9:
                        appendBytes(byteList, new byte[]{});
                        break;
                }
                isNotZero[index + 1] = true;
            } else {
                // Leading zero
                appendBytes(byteList, new byte[]{});
            }
            numbers -= digit * (int) Math.pow(10, temp - index);
        }
    }

    /**
     * Band Byte Setting
     */
    private void appendBytes(final List<Byte> byteList, final byte[] bytes) {
        // Copies the bytes in order; an empty array adds nothing.
        for (byte value : bytes) {
            byteList.add(value);
        }
    }

    /**
     * Band Custom Setting
     */
    private void setCustomContentCommand(int command, boolean vibration, boolean turnOn, byte[] message) {
        // The band's reply is ignored, and nothing is sent when bandClient is null.
        if (this.bandClient != null) {
            this.bandClient.getBandSettings().setCustomContent(command, vibration, turnOn, message, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {

                }
            });
        }
    }

    /**
     * Band Firmware Version
     */
    public void requestFirmwareVersion(final String address) {
        // A zero response code returns an Object array holding the firmware version string and a
        // binary type. The version joined to the type by an underscore is stored as firmware info,
        // and the sync time is set to now. The listener then gets the connected state with address
        // and that string. Other codes are only logged.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[getFirmwareVersion]");
            this.bandClient.getBandSettings().getFirmwareVersion(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[getFirmwareVersion result] = " + DeLog.bandResult(responseCode));

                    if (responseCode == 0) {
                        String type;
                        Object[] data = (Object[]) result;
                        String firmwareVersion = (String) data[0];
                        int binType = (int) data[1];

                        if (binType == 0) {
                            type = "";
                        } else {
                            type = "";
                        }

                        DeLog.band(LOG_BAND_RES + "[getFirmwareVersion firmwareVersion] = " + firmwareVersion);
                        DeLog.band(LOG_BAND_RES + "[getFirmwareVersion binType] = " + binType);
                        PreferencesUtil.setBandFirmwareInfo(BaseBandManager.this.context, firmwareVersion + "_" + type);
                        PreferencesUtil.setBandSyncInfo(BaseBandManager.this.context, System.currentTimeMillis());

                        if (BaseBandManager.this.stepCountListener != null) {
                            BaseBandManager.this.stepCountListener.onConnected(BAND_STATE_CONNECTED, address, (firmwareVersion + "_" + type));
                        }
                    }
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band Screen Tilt Setting
     */
    public void requestSetBandTilt() {
        // Turns the tilt setting on; the reply is only logged.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[setTiltSetting]");
            this.bandClient.getBandSettings().setTiltSetting(true, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[setTiltSetting result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band Disconnect Vibration Setting
     */
    public void setBandDisconnectVibration(final boolean isFlag) {
        // requestDisConnect calls this with false before disconnecting; the reply is only logged.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[setBandDisconnectVibration] = " + isFlag);
            this.bandClient.getBandSettings().setBandDisconnectVibration(isFlag, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[setBandDisconnectVibration result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band Exercise Info Setting
     */
    public void requestExerciseDisplaySetting() {
        // Shows only heart rate on the band's exercise screen. Speed, altitude, distance and
        // calories are turned off.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[setExerciseDisplaySetting ExerciseDisplaySettingItem]");
            DeLog.band("[setSpeed] = false");
            DeLog.band("[setAltitude] = false");
            DeLog.band("[setDistance] = false");
            DeLog.band("[setCalorie] = false");
            DeLog.band("[setHrm] = true");

            ExerciseDisplaySettingItem settingItem = new ExerciseDisplaySettingItem();
            settingItem.setSpeed(false);
            settingItem.setAltitude(false);
            settingItem.setDistance(false);
            settingItem.setCalorie(false);
            settingItem.setHrm(true);

            this.bandClient.getBandSettings().setExerciseDisplaySetting(settingItem, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[setExerciseDisplaySetting result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Urban PPG Interval Setting
     */
    public void setInterval(int time) {
        // The value is sent unchanged, and the reply is only logged.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[setUrbanPPGInterval] = " + time);
            this.bandClient.getBandSettings().setUrbanPPGInterval(time, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[setUrbanPPGInterval result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Goal Steps Noti
     */
    public void requestGoalNoti() {
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[goalNoti]");
            this.bandClient.getNotification().goalNoti(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[goalNoti result] = " + DeLog.bandResult(responseCode));
                    String title;
                    String text;

                    // Only an accepted goal notification sets the called flag. After a failure,
                    // the next info reply that still meets the goal asks again.
                    if (responseCode == 0) {
                        PreferencesUtil.setGoalNotiCalled(BaseBandManager.this.context, true);
                        Intent intent = new Intent(BaseBandManager.this.context, IntroActivity.class);
                        // The notification opens IntroActivity in a new task with the old task
                        // cleared, and sets the commonNotiKey extra.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("commonNotiKey", true);
                        title = BaseBandManager.this.context.getString(R.string.band_sdk_goal_push_title);
                        text = BaseBandManager.this.context.getString(R.string.band_sdk_goal_push_text);
                        CommonUtil.showNotification(BaseBandManager.this.context, 103, title, text, intent);
                    }
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band Call Ringing
     */
    @Override
    public void requestCallRinging(String people) {
        // The caller's name is converted by CommonUtil.stringToByte, with 13 as the length
        // argument, before it is sent.
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[callRinging]");


            byte[] sender = CommonUtil.stringToByte(people, 13);
            this.bandClient.getNotification().callRinging(sender, new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[callRinging result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band Call Offhook
     */
    @Override
    public void requestCallOffhook() {
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[callOffhook]");

            // Sends the off-hook event; the reply is only logged.
            this.bandClient.getNotification().callOffhook(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[callOffhook result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Band SMS
     */
    @Override
    public void requestSms() {
        if (this.bandClient != null) {
            DeLog.band(BAND_LOG_BAR);
            DeLog.band(LOG_BAND_REQ + "[sms]");

            // Sends the SMS event; the reply is only logged.
            this.bandClient.getNotification().sms(new OnCompleteListener() {
                @Override
                public void onResult(final int responseCode, final Object result) {
                    DeLog.band(LOG_BAND_RES + "[sms result] = " + DeLog.bandResult(responseCode));
                    DeLog.band(BAND_LOG_BAR);
                }
            });
        }
    }

    /**
     * Scan Handler Check
     */
    @Override
    public void removeHandlerMessage() {
        // Removes only the scan timeout; a pending do-not-disturb message stays queued.
        if (this.scanHandler.hasMessages(DELAY_SCAN_MESSAGE)) {
            this.scanHandler.removeMessages(DELAY_SCAN_MESSAGE);
        }
    }

    /**
     * Bluetooth Adapter
     */
    private BluetoothAdapter getBluetoothAdapter() {
        // Gets the adapter from BluetoothManager once and caches it. Returns null when the service
        // is unavailable, and tries again on later calls while the field is still null.
        if (this.bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return this.bluetoothAdapter;
    }

    /**
     * step count listener Handler Setting
     */
    @Override
    public void setStepCountListener(IStepCountListener listener) {
        // null is allowed, because every listener call in this class checks for it.
        this.stepCountListener = listener;
    }

    /**
     * PWB Client
     */
    @Override
    public PWB_Client getClient() {
        // Returns bandClient as it is, which may be null.
        return this.bandClient;
    }

    /**
     * Band Connect Check
     */
    @Override
    public boolean isBandConnected() {
        // No null check: a null bandClient throws NullPointerException.
        return this.bandClient.isBandConnected();
    }
}
