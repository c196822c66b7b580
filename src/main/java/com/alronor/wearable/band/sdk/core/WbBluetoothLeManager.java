/*
 * Keeps one Bluetooth LE GATT link to a band and drives the firmware update path over it. init
 * must run first: it stores the context, handler, adapter and UUID set, and it builds the
 * SuOtaManager and the inner GATT callback that connect hands to connectGatt. The connect methods
 * open or reuse a BluetoothGatt. The callback then reports each outcome as a numbered handler
 * message, starts service discovery, and forwards receive-characteristic notifications.
 * bluetoothGatt, deviceAddress, connectionState and the 133 retry flags are shared by the public
 * methods, the callback and delayed runnables on the handler. startOta and prepareFileTransfer
 * push step intents into the SuOtaManager.
 */
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alronor.wearable.band.sdk.Converter;
import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.CharacteristicChangedCallback;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.firmware.io.FirmwareReader;
import com.alronor.wearable.band.sdk.packet.Packet;
import com.alronor.wearable.band.sdk.suota.bluetooth.GattTracker;
import com.alronor.wearable.band.sdk.suota.bluetooth.OtaGattCallback;
import com.alronor.wearable.band.sdk.suota.bluetooth.SuOtaManager;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * All state is held in public fields. These fields are read and written both by the methods below
 * and by the inner callback and handler runnables, so changing one field's meaning affects all of
 * them.
 */
class WbBluetoothLeManager {
    public SuOtaManager suOtaManager;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    /**
     * Starts DISCONNECTED. close, connect and disconnect assign it directly. connectWithOut133 and
     * the callback go through setConnectionState, which also clears the OTA running flag on
     * DISCONNECTED.
     */
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;
    public Context context;
    public Handler handler;

    public WriteGattCharacterListener mWriteGattCharacterListener;
    public CharacteristicChangedCallback characteristicChangedCallback;

    /**
     * Address of the current BluetoothGatt, used to decide whether that object can be reused.
     * close and disconnect clear it, which turns later reconnect runnables into a no-op or a
     * disconnect.
     */
    public String deviceAddress;
    /**
     * connect sets this true and connectWithOut133 sets it false. It decides whether a status 133
     * drop while connecting triggers an automatic delayed reconnect or only a handler message.
     */
    public boolean retry133 = true;
    /**
     * Allows at most one retry, or the first of two message codes, per run of status 133 failures.
     * It is reset to true when a link comes up and on disconnect.
     */
    public boolean reConnectOnceFor133 = true;

    /**
     * When true, the next connection state change only marks the link disconnected and clears this
     * flag, skipping the usual messages.
     */
    public boolean disconnectRequested = false;
    public BluetoothGattCallback gattCallback;
    public BluetoothGattCharacteristic rxCharacteristic;

    /**
     * Optional outside listener. It receives every connection state change before the
     * adapter-enabled check.
     */
    public BluetoothGattCallback bluetoothGattCallback;
    public BandUUID bandUuid;
    public BleUUID bleUuid;

    /**
     * Passed to the OTA callback. Any Intent it reports is fed back into
     * suOtaManager.dispatchIntent, so OTA steps raised by GATT events return to the same manager.
     */
    public final OnCompleteListener onCompleteListener = new OnCompleteListener() {

        @Override
        public void onResult(int result, Object obj) {
            L.e("result = " + result + ", obj = " + obj);

            if (obj instanceof Intent) {
                final Intent intent = (Intent) obj;
                suOtaManager.dispatchIntent(intent);
            }
        }
    };

    public WbBluetoothLeManager() {}

    /**
     * Needs the adapter supplied by init. Before that, bluetoothAdapter is null and this call
     * throws.
     */
    public final boolean isBluetoothEnabled() {
        boolean status = bluetoothAdapter.isEnabled();

        L.d("isBluetoothEnabled :" + status);
        return status;
    }

    /**
     * Releases the link and forgets the address, so the next connect builds a new BluetoothGatt
     * instead of reusing one. Only if close throws is the state also forced to DISCONNECTED and
     * message 2 posted; the normal path leaves connectionState as it was.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        }

        L.d("close");
        try {
            bluetoothGatt.close();
            bluetoothGatt = null;
            deviceAddress = null;
        } catch (Exception e) {
            bluetoothGatt = null;
            deviceAddress = null;
            connectionState = ConnectionState.DISCONNECTED;
            handler.obtainMessage(2).sendToTarget();
        }

    }

    /**
     * Like close, but it keeps deviceAddress. Both connect methods call it just before opening a
     * new BluetoothGatt, then overwrite the address themselves.
     */
    public void closeWithout133() {
        if (bluetoothGatt == null) {
            return;
        }

        L.d("close");
        try {
            bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (Exception e) {
            bluetoothGatt = null;
            connectionState = ConnectionState.DISCONNECTED;
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Returns true only when an attempt was started; the real outcome arrives later in
     * onConnectionStateChange. Sets retry133, so a status 133 failure of this attempt gets one
     * automatic retry. Any exception, such as an invalid address rejected by getRemoteDevice,
     * yields false.
     */
    public boolean connect(String address) {
        L.d();
        try {
            boolean isExecuted = false;

            retry133 = true;
            if (isBluetoothEnabled()) {
                // The existing BluetoothGatt is reused only for the same address. Any other
                // address closes the old one and opens a new one.
                if (deviceAddress != null
                        && address.equals(deviceAddress)
                        && bluetoothGatt != null) {
                    L.w("Trying to use an existing mBluetoothGatt for connection.");
                    if (bluetoothGatt.connect()) {
                        connectionState = ConnectionState.CONNECTING;
                        return true;
                    } else {
                        connectionState = ConnectionState.DISCONNECTED;
                        return false;
                    }
                }

                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    L.w("Device not found.  Unable to connect.");
                    connectionState = ConnectionState.DISCONNECTED;
                    return false;
                }

                // The previous BluetoothGatt is released before a new one is opened. autoConnect
                // is false, so this is a direct connection attempt over the LE transport.
                closeWithout133();
                bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                GattTracker.track(bluetoothGatt);

                L.d("Trying to create a new connection. : " + bluetoothGatt);
                if (bluetoothGatt == null) {
                    connectionState = ConnectionState.DISCONNECTED;
                    return false;
                }

                deviceAddress = address;
                connectionState = ConnectionState.CONNECTING;

                isExecuted = true;
            } else {
                // With Bluetooth off, message 16 is posted and nothing is attempted.
                handler.obtainMessage(16).sendToTarget();
                connectionState = ConnectionState.DISCONNECTED;
                isExecuted = false;
            }

            return isExecuted;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as connect but with 133 retry disabled and no try/catch, so exceptions reach the
     * caller. Every failure falls through to the final DISCONNECTED assignment: Bluetooth off,
     * unknown device, null BluetoothGatt, or a reused BluetoothGatt whose connect() returns false.
     * Because that assignment goes through setConnectionState, it also clears the OTA running
     * flag.
     */
    public boolean connectWithOut133(String address) {
        boolean isExecuted = false;

        retry133 = false;

        L.d("mRetry133 = " + retry133);
        if (isBluetoothEnabled()) {
            if (deviceAddress != null
                    && address.equals(deviceAddress)
                    && bluetoothGatt != null) {
                L.w("Trying to use an existing mBluetoothGatt for connection. current = " + connectionState);
                if (bluetoothGatt != null && bluetoothGatt.connect()) {
                    setConnectionState(ConnectionState.CONNECTING);
                    isExecuted = true;
                    return isExecuted;
                }
            } else {
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    L.w("Device not found.  Unable to connect.");
                } else {
                    closeWithout133();
                    bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    GattTracker.track(bluetoothGatt);

                    L.d("Trying to create a new connection. : " + bluetoothGatt);
                    if (bluetoothGatt != null) {
                        deviceAddress = address;
                        setConnectionState(ConnectionState.CONNECTING);
                        isExecuted = true;
                        return isExecuted;
                    }
                }
            }
        } else {
            handler.obtainMessage(16).sendToTarget();
            isExecuted = false;
        }

        // Reached only when no attempt was started.
        setConnectionState(ConnectionState.DISCONNECTED);
        return isExecuted;
    }

    /**
     * Clears the address first, so a pending reconnect runnable finds it empty. If still
     * CONNECTING, the state is set to DISCONNECTED and message 2 is posted at once; the callback's
     * later drop then sees DISCONNECTED and posts nothing more. From any other live state, message
     * 2 comes from the callback instead. An exception falls back to close.
     */
    public void disconnect() {
        L.d("disconnect");
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            L.d("BluetoothAdapter not initialized");
            return;
        }

        try {
            L.e("mConnectionState = " + connectionState);
            deviceAddress = null;
            reConnectOnceFor133 = true;

            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.DISCONNECTED;
                bluetoothGatt.disconnect();
                handler.obtainMessage(2).sendToTarget();
            } else if (connectionState != ConnectionState.DISCONNECTED) {
                bluetoothGatt.disconnect();
            }
        } catch (Exception e) {
            close();
        }
    }

    public final void prepareFileTransfer() {
        final Intent intent = new Intent();

        L.e(">>>>>>>>>>>");
        L.e("mSuOtaManager.type = " + suOtaManager.type);

        // Block size is 240 whichever type the OTA manager reports. It must be set before step 1
        // is dispatched, since that step begins the transfer.
        final int fileBlockSize;
        if (suOtaManager.type == 1) {
            fileBlockSize = 240;
            L.i("fileBlockSize = " + fileBlockSize);
        } else {
            fileBlockSize = 240;
        }
        L.e(">>>");

        suOtaManager.setFileBlockSize(fileBlockSize);
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        suOtaManager.dispatchIntent(intent);
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns null when there is no link; otherwise it returns whatever services discovery has
     * produced so far.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    public WriteGattCharacterListener getWriteGattCharacter() {
        return mWriteGattCharacterListener;
    }

    /**
     * Has no null checks: it needs an open BluetoothGatt with the band's service already
     * discovered, or it throws.
     */
    public BluetoothGattCharacteristic getWriteGattCharacteristic() {
        return bluetoothGatt.getService(bleUuid.serviceUuid)
                .getCharacteristic(bleUuid.txCharUuid);
    }

    /**
     * Each call creates a new SuOtaManager and a new callback bound to it, and gives the same
     * manager to the SDK manager so both share one instance. A BluetoothGatt opened before a later
     * init keeps the older callback.
     */
    public void init(PWB_SDKManager manager, Context context, Handler handler, BluetoothAdapter bluetoothAdapter, BandUUID bandUuid) {
        L.w("WbBluetoothLeManager");
        this.context = context;
        this.handler = handler;
        this.bluetoothAdapter = bluetoothAdapter;
        this.bandUuid = bandUuid;
        this.bleUuid = new BleUUID(bandUuid);

        suOtaManager = new SuOtaManager();
        gattCallback = new WbBluetoothGattCallback(onCompleteListener, suOtaManager);
        manager.setSuOtaManager(suOtaManager);
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Only queues the read; the value arrives in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            L.d("BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * After 2000 ms, reconnects through connect, with the 133 retry enabled. The address is read
     * when the runnable runs, so a disconnect in the meantime turns this into another disconnect
     * call.
     */
    public void reconnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.e("Connection failed...mBluetoothDeviceAddress = " + deviceAddress);
                if (!TextUtils.isEmpty(deviceAddress)) {
                    connect(deviceAddress);
                } else {
                    disconnect();
                }
            }
        }, 2000L);
    }

    /**
     * Same delay, but it uses connectWithOut133 and does nothing if the address was cleared.
     */
    public void reconnectWithout133() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.e("Connection failed...mBluetoothDeviceAddress = " + deviceAddress);
                if (!TextUtils.isEmpty(deviceAddress)) {
                    connectWithOut133(deviceAddress);
                }

            }
        }, 2000L);
    }

    /**
     * Replaces only bleUuid. bandUuid, which onDescriptorWrite logs, keeps the value passed to
     * init.
     */
    public void registerBandUUID(final BandUUID bandUUID) {
        this.bleUuid = new BleUUID(bandUUID);
    }

    public void setBluetoothGattCallback(BluetoothGattCallback callback) {
        this.bluetoothGattCallback = callback;
    }

    public void setCharacteristicChangedCallback(CharacteristicChangedCallback callback){
        characteristicChangedCallback = callback;
    }

    /**
     * Turns on local notification for the receive characteristic, then writes
     * ENABLE_NOTIFICATION_VALUE to its configuration descriptor. Message 1 is posted as soon as
     * the write is queued, not when onDescriptorWrite confirms it. A missing service throws inside
     * the try, and a missing descriptor is checked; either one ends in disconnect.
     */
    public void setCharacteristicNotification() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            L.d("BluetoothAdapter not initialized");
            return;
        }

        try {
            rxCharacteristic = bluetoothGatt.getService(bleUuid.serviceUuid)
                    .getCharacteristic(bleUuid.rxCharUuid);

            bluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);

            L.d("mRxChar : " + rxCharacteristic);
            BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(bleUuid.descriptorUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
                handler.obtainMessage(1).sendToTarget();
            } else {
                L.d("descriptor is null.");
                disconnect();
            }
        } catch (Exception e) {
            disconnect();
        }
    }

    /**
     * Needs init, since suOtaManager is used. Entering DISCONNECTED stops any running OTA, so a
     * dropped link cannot leave the update marked as active.
     */
    public void setConnectionState(ConnectionState state) {
        connectionState = state;

        L.e("::::::::mConnectionState = " + connectionState);
        if (connectionState == ConnectionState.DISCONNECTED) {
            suOtaManager.setRunning(false);
        }
    }

    public void setWriteGattCharacterListener(WriteGattCharacterListener listener) {
        mWriteGattCharacterListener = listener;
    }

    /**
     * Marks the OTA running, installs the caller's completion listener and a file-select listener,
     * then dispatches step 0. When the manager reports result 0 to the file-select listener, the
     * firmware file is read and step 1 follows through prepareFileTransfer. Any other result does
     * nothing here.
     */
    public void startOta(final String filePath, OnCompleteListener listener) {

        final Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 0);
        suOtaManager.setRunning(true);

        suOtaManager.setCompleteListener(listener);
        suOtaManager.setFileSelectListener(new OnCompleteListener() {
            @Override
            public void onResult(int result, Object obj) {
                L.e("result = " + result);
                if (result == 0) {
                    suOtaManager.setFilePath(filePath);
                    L.i("Selected file: " + filePath);

                    try {
                        // If reading fails, step 1 is never sent: the OTA is no longer marked
                        // running and the listener gets 1 (fail).
                        suOtaManager.setFileData(FirmwareReader.read(context, filePath));
                        prepareFileTransfer();
                    } catch (IOException e) {
                        suOtaManager.finish(1, null);
                    }
                }
            }
        });

        suOtaManager.dispatchIntent(intent);
    }


    /**
     * Selects the service, receive (notify), transmit (write) and descriptor UUIDs for the band
     * model. PWB_200 and PWB_250 share one set. A model not listed in the switch leaves all four
     * null, and later lookups then fail.
     */
    public class BleUUID {
        public UUID serviceUuid;
        public UUID rxCharUuid;
        public UUID txCharUuid;
        public UUID descriptorUuid;

        public BleUUID(BandUUID bandUUID) {
            initUuids(bandUUID);
        }

        public final void initUuids(BandUUID bandUUID) {
        switch (bandUUID) {
            case PWB_100:
                serviceUuid = BleConstants.PWB_100_UUID.RXTX_SERVICE_UUID;
                rxCharUuid = BleConstants.PWB_100_UUID.RX_CHAR_UUID;
                txCharUuid = BleConstants.PWB_100_UUID.TX_CHAR_UUID;
                descriptorUuid = BleConstants.PWB_100_UUID.CLIENT_CHARACTERISTIC_CONFIG;
                break;
            case PWB_200:
            case PWB_250:
                serviceUuid = BleConstants.PWB_200_UUID.RXTX_SERVICE_UUID;
                rxCharUuid = BleConstants.PWB_200_UUID.RX_CHAR_UUID;
                txCharUuid = BleConstants.PWB_200_UUID.TX_CHAR_UUID;
                descriptorUuid = BleConstants.PWB_200_UUID.CLIENT_CHARACTERISTIC_CONFIG;
                break;

            case PWB_600:
                serviceUuid = BleConstants.PWB_600_UUID.RXTX_SERVICE_UUID;
                rxCharUuid = BleConstants.PWB_600_UUID.RX_CHAR_UUID;
                txCharUuid = BleConstants.PWB_600_UUID.TX_CHAR_UUID;
                descriptorUuid = BleConstants.PWB_600_UUID.CLIENT_CHARACTERISTIC_CONFIG;
                break;
        }
        }
    }


    /**
     * Each override calls super first, so the OTA logic sees every event before the band-specific
     * handling.
     */
    public class WbBluetoothGattCallback extends OtaGattCallback {
        public WbBluetoothGattCallback(OnCompleteListener onCompleteListener, SuOtaManager manager) {
            super(onCompleteListener, manager);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Only notifications from the receive characteristic are forwarded.
            // characteristicChangedCallback must be set by then, or this throws.
            if (bleUuid.rxCharUuid.equals(characteristic.getUuid())) {
                characteristicChangedCallback.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            L.e("onCharacteristicWrite >>>>>status = " + status + ", get" + Converter.ByteArrayToHexString(characteristic.getValue()));
            // After a successful write, the sent value is parsed as a Packet, and message type
            // -106 notifies the write listener. Parse errors and a missing listener are swallowed,
            // so a failure here never affects the GATT callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    Packet packet = new Packet(characteristic.getValue());
                    if (packet.getMessageType() == -106) {
                        L.e(Byte.valueOf((byte) -106));
                        mWriteGattCharacterListener.onWriteGattCharacteristic();
                    }
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            L.e("==========================");
            if(bluetoothGattCallback != null) {
                bluetoothGattCallback.onConnectionStateChange(gatt, status, newState);
            }

            L.e("mBluetoothAdapter.isEnabled() = " + bluetoothAdapter.isEnabled());
            // With the adapter off, nothing else runs and connectionState is left unchanged.
            if(!bluetoothAdapter.isEnabled()){
                return;
            }

            final Message msg;
            L.e("gatt : " + gatt + ", status : " + status + " , newState : " + newState + " , connectState : " + getConnectionState());

            // A status 133 that still reports connected is treated as a failed connection: the
            // state becomes DISCONNECTED and message 8 is posted.
            if (status == 133 && newState == BluetoothGatt.STATE_CONNECTED) {
                L.d("connection error");
                setConnectionState(ConnectionState.DISCONNECTED);
                handler.obtainMessage(8).sendToTarget();
                return;
            }

            if (disconnectRequested) {
                disconnectRequested = false;
                setConnectionState(ConnectionState.DISCONNECTED);
                return;
            }

            // A successful link restores the one-time 133 retry and starts discovery;
            // onServicesDiscovered then posts message 3.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                reConnectOnceFor133 = true;

                L.d("Connected to GATT server.");
                // Attempts to discover services after successful connection.
                L.d("Attempting to start service discovery status : " + status + ", mReConnectOnceFor133  = " + reConnectOnceFor133);
                bluetoothGatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop while CONNECTING means the attempt failed. Example with retry133 true:
                // the first 133 clears reConnectOnceFor133 and reconnects after 2000 ms, posting
                // message 7. A second 133 finds the flag false and posts message 2. With retry133
                // false, the first 133 posts 18 and later ones post 8. Any other status posts 8.
                if (getConnectionState() == ConnectionState.CONNECTING) {
                    if (status == 133) {
                        L.e("Disconnect 133 error mRetry133 = " + retry133 + ", mReConnectOnceFor133 = " + reConnectOnceFor133);
                        // connect() sets retry133 and connectWithOut133() clears it before
                        // connecting, so this delayed retry runs only for attempts started by
                        // connect().
                        if (retry133) {
                            if (reConnectOnceFor133) {
                                reConnectOnceFor133 = false;

                                // The retried connect sets retry133 true again but leaves
                                // reConnectOnceFor133 false, so this path retries only once until
                                // a link comes up or disconnect is called.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(deviceAddress)) {
                                            connect(deviceAddress);
                                            handler.obtainMessage(7).sendToTarget();
                                        }
                                    }
                                }, 2000L);
                            } else {
                                msg = handler.obtainMessage(2);

                                msg.sendToTarget();
                            }
                        } else {
                            L.e("mReConnectOnceFor133 = " + reConnectOnceFor133 + ", address = " + deviceAddress);
                            if (reConnectOnceFor133) {
                                reConnectOnceFor133 = false;
                                msg = handler.obtainMessage(18);
                            } else {
                                msg = handler.obtainMessage(8);
                            }

                            msg.sendToTarget();
                        }
                    } else {
                        msg = handler.obtainMessage(8);
                        msg.sendToTarget();

                    }
                } else if (getConnectionState() != ConnectionState.DISCONNECTED) {
                    // A drop from any other live state, such as an established link, is reported
                    // as message 2.
                    msg = handler.obtainMessage(2);

                    msg.sendToTarget();
                }

                // Every disconnect event ends here, which also stops any running OTA.
                setConnectionState(ConnectionState.DISCONNECTED);

                L.d("Disconnected from GATT server.");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            L.e("onDescriptorWrite");

            L.i("mBandUUID.level() = " + bandUuid.level());

            bandUuid.level();
            BandUUID.PWB_600.level();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.e("onServicesDiscovered, GATT_SUCCESS");
                // On failure only a log line is written: no message is posted and the link stays
                // open.
                handler.obtainMessage(3).sendToTarget();
            } else {
                L.e("onServicesDiscovered received: " + status);
            }
        }
    }

}
