/*
 * Implements PWB_Client by building the BLE, request, response and mode managers in the
 * constructor and registering a broadcast receiver for bond, pairing and adapter-state changes.
 * The connection lifecycle runs through one Handler keyed by integer message codes. Connect calls
 * hand the address to WbBluetoothLeManager and post 7 (connecting) or 2 (disconnected). The same
 * handler is given to WbBluetoothLeManager and the scanner, so later events such as GATT connected
 * (1) or services discovered (3) also arrive on it. From there the flow leads either to a
 * model-specific connect step (4096, or the PIN step 4097) or to teardown paths that close the
 * request thread and the BLE connection. The registered BandConnectStateCallback hears each state
 * change together with a numeric code.
 */
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback;
import com.alronor.wearable.band.sdk.core.interfaces.BandNotifications;
import com.alronor.wearable.band.sdk.core.interfaces.BandScan;
import com.alronor.wearable.band.sdk.core.interfaces.BandScanCallback;
import com.alronor.wearable.band.sdk.core.interfaces.BandSettings;
import com.alronor.wearable.band.sdk.core.interfaces.ExerciseMode;
import com.alronor.wearable.band.sdk.core.interfaces.MeasureMode;
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.interfaces.UrbanMode;
import com.alronor.wearable.band.sdk.suota.bluetooth.SuOtaManager;

import java.util.Set;

class PWB_SDKManager implements PWB_Client {

    private Context context;
    private UserProfile userProfile;
    private BandUUID bandUUID;
    private WbBluetoothLeManager bluetoothLeManager;
    private android.bluetooth.BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private BandRequestManager requestManager;
    private BandResponseManager responseManager;

    private UrbanModeManager urbanModeManager;
    private ExerciseManager exerciseManager;
    private MeasureModeManager measureModeManager;
    private NotificationManager notificationManager;

    private SettingManager settingManager;

    /**
     * Last address passed to a connect call; isBonding reads it to look up the device's bond
     * state.
     */
    private String address;
    private BandScanCallback mScanCallback;
    /**
     * When null, state changes are not reported, and messages 4096 and 4097 skip the connect step
     * entirely.
     */
    private BandConnectStateCallback mConnectStateCallback;

    /**
     * Built during field initialisation with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that constructs this manager.
     */
    private BleReceiveHandler bleReceiveHandler = new BleReceiveHandler();

    /**
     * Created lazily by bandScan and then reused.
     */
    private BluetoothManager mBandScanner;

    private SuOtaManager suOtaManager;


    /**
     * Field initialisers run before this body, so bluetoothReceiver already exists when it is
     * registered. initManagers is where bandUUID is stored.
     */
    public PWB_SDKManager(Context context, UserProfile userProfile, BandUUID bandUUID) {
        L.d("SDK Manager init....");

        this.context = context;
        this.userProfile = userProfile;

        initManagers(bandUUID);

        // Register for intent broadcasts about bond, pairing and adapter state changes.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);

    }

    /**
     * Messages 1, 3, 4096 and 4097 move toward a working connection. Messages 2, 8, 16, 24 and 51
     * report DISCONNECTED with codes 0, 4, 3, 24 and 0 and tear down. Messages 18 and 34 tear down
     * and reconnect without telling the callback.
     */
    public class BleReceiveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    L.e("MESSAGE_GATT_CONNECTED");
                    // A PWB_250 band continues to 4096 only when it is already bonded; otherwise
                    // this message does nothing further.
                    if (bandUUID.level() == BandUUID.PWB_250.level()) {
                        if (isBonding()) {
                            bleReceiveHandler.sendEmptyMessageDelayed(4096, 500);
                        }
                    } else if (bandUUID.level() == BandUUID.PWB_600.level()) {
                        // The PIN result decides the next step: 0 continues to 4096, and anything
                        // else disconnects through message 51, which also resets the state.
                        requestManager.getListenerManager().registerBandPinReqListener(new SDKRequest() {
                            @Override
                            public void onResult(int result, Object data) {
                                L.e(">>>result = " + result);
                                if (result == 0) {
                                    bleReceiveHandler.sendEmptyMessageDelayed(4096, 500);
                                } else {
                                    bleReceiveHandler.sendEmptyMessage(51);
                                }
                            }
                        });
                        // The PIN listener is registered before 4097 is posted, so the PIN outcome
                        // from that step reaches it.
                        bleReceiveHandler.sendEmptyMessageDelayed(4097, 500);
                    } else {
                        // Other models go straight to the connect step after 500 ms.
                        bleReceiveHandler.sendEmptyMessageDelayed(4096, 500);
                    }
                    break;
                case 2:
                    L.e("MESSAGE_GATT_DISCONNECTED");
                    //connection state
                    if (mConnectStateCallback != null) {
                        mConnectStateCallback.onBandConnectState(0, ConnectionState.DISCONNECTED);
                    }
                    //close thread and connection
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }
                    bluetoothLeManager.close();
                    break;
                case 34:
                    // Reconnects without any state callback, so listeners keep their last reported
                    // state.
                    L.e("MESSAGE_GATT_DISCONNECTED_AND_RECONNECTION");
                    //close thread and reconnect
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }
                    bluetoothLeManager.reconnect();
                    break;
                case 3:
                    L.e("MESSAGE_GATT_SERVICES_DISCOVERED");
                    //enable characteristic notification
                    bluetoothLeManager.setCharacteristicNotification();
                    break;
                case 6:
                    L.e("MESSAGE_BLUETOOTH_CONNECT");
                    break;
                case 7:
                    L.e("MESSAGE_BLUETOOTH_CONNECTING");
                    //connection state
                    if (mConnectStateCallback != null) {
                        mConnectStateCallback.onBandConnectState(0, ConnectionState.CONNECTING);
                    }
                    break;
                case 17:
                    L.e("MESSAGE_BLUETOOTH_CONNECT_UNKOWN_ERROR");
                    break;
                // Closes and reconnects through the Without133 variants, again without a state
                // callback.
                case 18:
                    L.e("MESSAGE_BLUETOOTH_CONNECT_ERROR_RECONNECT");
                    //close thread
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }

                    bluetoothLeManager.closeWithout133();
                    bluetoothLeManager.reconnectWithout133();
                    break;
                // Unlike the other error paths, this one calls disconnect rather than close on the
                // BLE manager.
                case 8:
                    L.e("MESSAGE_BLUETOOTH_CONNECT_ERROR");
                    //connection state
                    if (mConnectStateCallback != null) {
                        mConnectStateCallback.onBandConnectState(4, ConnectionState.DISCONNECTED);
                    }
                    bluetoothLeManager.disconnect();
                    //close thread
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }
                    break;
                case 4096:
                    L.e("MESSAGE_BLUETOOTH_CONNECTION");
                    // The if has no braces, so it guards only the post. The extra 500 ms makes
                    // roughly one second between GATT connected and the connect request, and each
                    // run creates a new BandConnectManager.
                    if (mConnectStateCallback != null)
                        getBleReceiveHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new BandConnectManager(context, PWB_SDKManager.this)
                                        .requestBandConnect(mConnectStateCallback);
                            }
                        }, 500);
                    break;
                case 4097:
                    L.e("MESSAGE_BLUETOOTH_CONNECTION_WITH_PIN");
                    if (mConnectStateCallback != null) {
                        // The flags come from the last connectDevice call; bandConnect leaves them
                        // unchanged, so a later plain connect still sees earlier values.
                        L.e("mIsBonded = " + mIsBonded + ", mRequestPin = " + mRequestPin);
                        getBleReceiveHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new BandRequestPinManager(mIsBonded, mRequestPin, context, PWB_SDKManager.this).requestBandConnect();
                            }
                        }, 500);
                    }
                    break;
                case 51:
                    // disconnected: reset state, close thread and connection
                    bluetoothLeManager.setConnectionState(ConnectionState.DISCONNECTED);
                    //connection state
                    if (mConnectStateCallback != null) {
                        mConnectStateCallback.onBandConnectState(0, ConnectionState.DISCONNECTED);
                    }
                    //close thread and connection
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }
                    bluetoothLeManager.close();
                    break;
                case 24:
                    L.e("MESSAGE_BLUETOOTH_NOT_PAIRED");
                    //connection state
                    if (mConnectStateCallback != null) {
                        mConnectStateCallback.onBandConnectState(24, ConnectionState.DISCONNECTED);
                    }
                    //close thread and connection
                    if (requestManager != null) {
                        requestManager.getBandRequestThread().closeAll();
                    }
                    bluetoothLeManager.close();
                    break;
                case 16:
                    L.e("MESSAGE_BLUETOOTH_DISABLED");
                    bluetoothLeManager.setConnectionState(ConnectionState.DISCONNECTED);
                    if(mConnectStateCallback !=null){
                        mConnectStateCallback.onBandConnectState(3, ConnectionState.DISCONNECTED);
                    }
                    //close thread and connection
                    if (requestManager != null) {
                        // Both branches close the BLE connection; only the request thread close
                        // depends on requestManager.
                        requestManager.getBandRequestThread().closeAll();
                        bluetoothLeManager.close();
                    } else {
                        bluetoothLeManager.close();
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case, including unknown codes that fall to default.
            super.handleMessage(msg);
        }

        /**
         * Only this outer class can construct the handler, even though the class is public.
         */
        private BleReceiveHandler() {

        }
    }

    // Receives bond, pairing and adapter state broadcasts
    protected BluetoothReceiver bluetoothReceiver = new BluetoothReceiver(this);

    /**
     * Set only by connectDevice and passed to BandRequestPinManager on message 4097.
     */
    private boolean mRequestPin = false;
    private boolean mIsBonded = false;

    /**
     * Records the address and flags before connecting. Failure posts 2, which reports DISCONNECTED
     * with code 0 and closes the connection.
     */
    private void connectDevice(String address, boolean isBonded, boolean isPin) {
        L.d("address : " + address + ", isBonded = " + isBonded + ", isPin = " + isPin
                + ", mWbBluetoothLeManager : " + bluetoothLeManager);

        this.address = address;
        mIsBonded = isBonded;
        mRequestPin = isPin;

        if(bluetoothLeManager.connect(address)){
            bleReceiveHandler.obtainMessage(7).sendToTarget();
        }else{
            bleReceiveHandler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Returns false on any exception, for example when address is null or not a valid Bluetooth
     * address and getRemoteDevice throws.
     */
    public boolean isBonding() {

        boolean ret = false;
        BluetoothDevice device = null;
        try {

            device = bluetoothAdapter.getRemoteDevice(address);
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                ret = true;
            }

        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * If the device has no Bluetooth adapter, this returns before creating any manager, so later
     * getters return null. The null checks keep existing managers, but bluetoothLeManager.init and
     * responseManager.init run on every call.
     */
    private void initManagers(BandUUID bandUUID) {
        this.bandUUID = bandUUID;

        bluetoothManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) return;
        if (bluetoothLeManager == null) bluetoothLeManager = new WbBluetoothLeManager();
        bluetoothLeManager.init(this, context, bleReceiveHandler, bluetoothAdapter, bandUUID);

        if (requestManager == null) requestManager = new BandRequestManager(this);

        if (responseManager == null) responseManager = new BandResponseManager();
        responseManager.init(this);

        if (urbanModeManager == null) {
            urbanModeManager = new UrbanModeManager(context, this);
        }

        if (exerciseManager == null) {
            exerciseManager = new ExerciseManager(context, this);
        }

        if (measureModeManager == null) {
            measureModeManager = new MeasureModeManager(context, this);
        }

        if (notificationManager == null) {
            notificationManager = new NotificationManager(context, this);
        }
    }

    /**
     * Same connect path as connectDevice, but the bonded and PIN flags keep their previous values.
     */
    @Override
    public void bandConnect(String address) {

        L.d("address : " + address + ", mWbBluetoothLeManager : " + bluetoothLeManager);

        this.address = address;

        if(bluetoothLeManager.connect(address)){
            bleReceiveHandler.obtainMessage(7).sendToTarget();
        }else{
            bleReceiveHandler.obtainMessage(2).sendToTarget();
        }

    }

    /**
     * A case-insensitive match against bonded devices decides only the isBonded flag. The
     * connection is attempted either way, and the break ensures connectDevice runs once.
     */
    @Override
    public void bandConnectWithoutPin(String address) {
        L.d("address : " + address + ", mWbBluetoothLeManager : " + bluetoothLeManager);

        boolean isFound = false;

        Set<BluetoothDevice> listDevices = bluetoothAdapter.getBondedDevices();
        L.e("listDevices = " + listDevices);
        for (BluetoothDevice device : listDevices) {
            L.e("device.getAddress() = " + device.getAddress());
            if (device.getAddress().equalsIgnoreCase(address)) {
                isFound = true;
                connectDevice(address, isFound, false);
                break;
            }
        }

        if (!isFound) {
            connectDevice(address, isFound, false);
        }
    }

    /**
     * Same as bandConnectWithoutPin but with the PIN flag set, which BandRequestPinManager
     * receives on message 4097.
     */
    @Override
    public void bandConnectWithPin(String address) {
        L.d("address : " + address + ", mWbBluetoothLeManager : " + bluetoothLeManager);

        boolean isFound = false;

        Set<BluetoothDevice> listDevices = bluetoothAdapter.getBondedDevices();
        L.e("listDevices = " + listDevices);
        for (BluetoothDevice device : listDevices) {
            L.e("device.getAddress() = " + device.getAddress());
            if (device.getAddress().equalsIgnoreCase(address)) {
                isFound = true;
                connectDevice(address, isFound, true);
                break;
            }
        }

        if (!isFound) {
            connectDevice(address, isFound, true);
        }
    }

    /**
     * Unlike the other connect calls, this refuses unbonded addresses: only a bonded match
     * connects, and an empty or null bonded set goes straight to message 24.
     */
    @Override
    public void bandConnectOnBg(String address) {
        L.d("address : " + address + ", mWbBluetoothLeManager : " + bluetoothLeManager);

        boolean isFound = false;

        Set<BluetoothDevice> listDevices = bluetoothAdapter.getBondedDevices();

        if (listDevices != null && listDevices.size() > 0) {
            for (BluetoothDevice device : listDevices) {
                L.e("device.getType() = " + device.getType());
                if (device.getAddress().equalsIgnoreCase(address)) {
                    // connect
                    isFound = true;
                    bandConnect(address);
                    break;
                }
            }
        }

        if (!isFound) {
            // device is not bonded: report not paired
            bleReceiveHandler.obtainMessage(24).sendToTarget();
        }
    }

    @Override
    public void bandDisconnect() {
        if(bluetoothLeManager != null){
            bluetoothLeManager.disconnect();
        }
    }

    /**
     * Re-initialises the reused scanner on every call with the current band UUID, scan callback
     * and handler, so settings changed since the last scan take effect here.
     */
    @Override
    public BandScan bandScan() {
        L.e("isBLE : " + context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));

        if (mBandScanner == null) {
            mBandScanner = new BluetoothManagerLollipop();
        }
        mBandScanner.init(bandUUID, context, bluetoothAdapter, mScanCallback, bleReceiveHandler);
        return mBandScanner;
    }

    public BandRequestManager getBandRequestManager() {
        return requestManager;
    }

    public BandResponseManager getBandResponseManager() {
        return responseManager;
    }

    public BandUUID getBandUUID() {
        return bandUUID;
    }

    public Handler getBleReceiveHandler() {
        return bleReceiveHandler;
    }

    @Override
    public String getSDKVersion() {
        return "1.4.9";
    }

    /**
     * Reports false when the device has no Bluetooth adapter.
     */
    @Override
    public boolean isBluetoothAdapterEnabled() {
        boolean ret = false;
        if (bluetoothAdapter != null) {
            ret = bluetoothAdapter.isEnabled();
        }
        return ret;
    }

    public WbBluetoothLeManager getBluetoothLeManager() {
        return bluetoothLeManager;
    }

    /**
     * Returns the same object as getBluetoothLeManager.
     */
    public WbBluetoothLeManager getConnectionManager() {
        return bluetoothLeManager;
    }

    public String getAddress() {
        return address;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    @Override
    public UrbanMode getUrbanMode() {
        return urbanModeManager;
    }

    /**
     * Returns a new NotificationManager on each call rather than the one created in initManagers.
     */
    @Override
    public BandNotifications getNotification() {
        return new NotificationManager(context, this);
    }

    @Override
    public ExerciseMode getExerciseMode() {
        return exerciseManager;
    }

    @Override
    public MeasureMode getMeasureMode() {
        return measureModeManager;
    }

    @Override
    public boolean isBandConnected() {

        boolean ret = false;

        if (bluetoothLeManager == null) {
            ret = false;
        } else {
            ret = bluetoothLeManager.isConnected();
        }

        return ret;

    }

    /**
     * Falls back to DISCONNECTED when the BLE manager was never created.
     */
    @Override
    public ConnectionState getConnectionState() {
        if (bluetoothLeManager == null) {
            return ConnectionState.DISCONNECTED;
        } else {
            return bluetoothLeManager.getConnectionState();
        }

    }

    /**
     * SETTER
     */
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Stored for the next bandScan and also forwarded to a scanner that already exists.
     */
    @Override
    public void registerBandScanCallback(BandScanCallback scanCallback) {
        mScanCallback = scanCallback;
        if (mBandScanner != null) {
            mBandScanner.setBandScanCallback(scanCallback);
        }
    }

    @Override
    public void unRegisterBandScanCallback() {
        mScanCallback = null;
        if (mBandScanner != null) {
            mBandScanner.unBandScanCallback();
        }
    }

    @Override
    public void registerBandConnectStateCallback(BandConnectStateCallback stateCallback) {
        mConnectStateCallback = stateCallback;
    }

    @Override
    public void unRegisterBandConnectStateCallback() {
        mConnectStateCallback = null;
    }

    public void setSuOtaManager(SuOtaManager suOtaManager) {
        this.suOtaManager = suOtaManager;
    }

    public SuOtaManager getSuOtaManager() {
        return suOtaManager;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Created on first use. A non-null profile held by the settings manager replaces this
     * manager's profile, overriding an earlier setUserProfile.
     */
    @Override
    public BandSettings getBandSettings() {
        if (settingManager == null) {
            settingManager = new SettingManager(context, this);
        }
        if (settingManager.getUserProfile() != null) {
            userProfile = settingManager.getUserProfile();
        }
        return settingManager;
    }

	/**
	 * Updates both this manager and the BLE manager, so the next GATT-connected message branches
	 * on the new model. The scanner picks it up only on the next bandScan.
	 */
	@Override
	public void registerBandUUID(BandUUID uuid) {
		this.bandUUID = uuid;
		this.bluetoothLeManager.registerBandUUID(uuid);

	}
}
