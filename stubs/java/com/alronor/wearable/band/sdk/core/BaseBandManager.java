// Stand-in for the PWB band SDK's core.BaseBandManager (vendor code not in the tree), written from
// its subclasses ExerciseManager, MeasureModeManager, NotificationManager, OTAManager,
// SettingManager and UrbanModeManager. Not to be confused with care.shp.background.BaseBandManager.
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

/**
 * Base of the feature managers. A request is built into a frame by BandRequestManager.getSendPacket
 * and queued on the request thread, which sends it, resends it and hands the band's answer to the
 * SDKRequest. The subclasses reach the same objects under several names (manager, sdkManager,
 * bandInfo; getManager, getSdkManager, getRequestManager; getBleManager, getBluetoothLeManager),
 * so each name is kept here.
 */
abstract class BaseBandManager {

    protected final Context context;
    protected final PWB_SDKManager manager;
    protected final PWB_SDKManager sdkManager;
    protected final PWB_SDKManager bandInfo;

    /** Command of the request being built; the subclasses set it before buildX/sendX. */
    protected byte command;
    protected byte commandId;

    /** Size and position of an alarm batch, logged by the alarm setters. */
    protected int alarmCount;
    protected int alarmPos;

    BaseBandManager(Context context, PWB_SDKManager manager) {
        this.context = context;
        this.manager = manager;
        this.sdkManager = manager;
        this.bandInfo = manager;
    }

    protected BandRequestManager getManager() {
        return manager.getBandRequestManager();
    }

    protected BandRequestManager getSdkManager() {
        return getManager();
    }

    protected BandRequestManager getRequestManager() {
        return getManager();
    }

    protected WbBluetoothLeManager getBleManager() {
        return manager.getBluetoothLeManager();
    }

    protected WbBluetoothLeManager getBluetoothLeManager() {
        return getBleManager();
    }

    /** The frame for command with args, as BandRequestManager.getSendPacket builds it. */
    protected DataBuffer buildRequest(byte command, Object[] args) {
        return new DataBuffer(getManager().getSendPacket(command, args));
    }

    protected DataBuffer buildPacket(byte command, Object[] args) {
        return buildRequest(command, args);
    }

    protected DataBuffer makePacket(byte command, Object[] args) {
        return buildRequest(command, args);
    }

    protected DataBuffer buildCommand(byte command, Object[] args) {
        return buildRequest(command, args);
    }

    /**
     * Queues the frame. The thread sends it up to resendCount times, timeout ms apart, until the
     * band answers; the listener then gets 0 and the answer, or an error code.
     */
    protected void sendRequest(byte command, DataBuffer data, SDKRequest listener, int resendCount, int timeout) {
        getManager().requestPacket(command, data.getBytes(), listener, timeout, resendCount);
    }

    protected void sendCommand(byte command, DataBuffer data, SDKRequest listener, int resendCount, int timeout) {
        sendRequest(command, data, listener, resendCount, timeout);
    }
}
