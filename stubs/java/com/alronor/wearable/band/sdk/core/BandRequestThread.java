// Stand-in for the PWB band SDK's BandRequestThread (vendor code not in the tree), written from its
// callers core/BandRequestManager, core/BandResponseManager, the feature managers and
// core/PWB_SDKManager.
package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends the queued requests to the band one at a time. The head of the list is the request that
 * waits for its answer (BandRequestManager.retryCheck compares the answer with it). Without an
 * answer the frame is sent again after the request's timeout; when the resends are used up the
 * listener gets 2 (request timeout). Timeouts run on the SDK manager's handler.
 */
class BandRequestThread {

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAIL = 1;
    private static final int RESULT_TIMEOUT = 2;
    private static final int RESULT_DISCONNECTED = 6;

    private final PWB_SDKManager sdkManager;
    private final LinkedList<BandRequestManager.Request> requestList = new LinkedList<>();

    /** The request sent and waiting for its answer, always the head of requestList. */
    private BandRequestManager.Request current;
    private int sendCount;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    BandRequestThread(PWB_SDKManager sdkManager, BandRequestManager requestManager) {
        this.sdkManager = sdkManager;
    }

    public LinkedList<BandRequestManager.Request> getRequestList() {
        return requestList;
    }

    public synchronized void addRequestList(BandRequestManager.Request request) {
        requestList.addLast(request);
    }

    /** Puts the request first in line, behind a request already waiting for its answer. */
    public synchronized void addReorderRequestList(BandRequestManager.Request request) {
        requestList.add(current == null ? 0 : 1, request);
    }

    /** Sends the head request unless one is already waiting for its answer. */
    public void start() {
        synchronized (this) {
            if (current != null || requestList.isEmpty()) {
                return;
            }
            current = requestList.getFirst();
            sendCount = 0;
            if (current.data != null) {
                send();
                return;
            }
        }
        // BandRequestManager built no frame for this command.
        finish(RESULT_FAIL, null);
    }

    /** Called by the listeners once they have handled their answer: goes on with the next request. */
    public void checkRetry() {
        start();
    }

    /** The band answered the waiting request. */
    public void complete(Object answer) {
        finish(RESULT_SUCCESS, answer);
    }

    /** Ends the waiting request with resultCode. */
    public void fail(int resultCode) {
        finish(resultCode, null);
    }

    /** Writes a frame at once, outside the queue, expecting no answer (acks, OTA data). */
    public void response(byte[] frame) {
        if (frame != null) {
            write(frame);
        }
    }

    public void response(DataBuffer dataBuffer) {
        response(dataBuffer.getBytes());
    }

    /** Drops every queued request; their listeners hear 6 (band disconnected). */
    public void closeAll() {
        List<BandRequestManager.Request> dropped;
        synchronized (this) {
            handler().removeCallbacks(timeoutTask);
            dropped = new ArrayList<>(requestList);
            requestList.clear();
            current = null;
        }
        for (BandRequestManager.Request request : dropped) {
            if (request.listener != null) {
                request.listener.onResult(RESULT_DISCONNECTED, null);
            }
        }
    }

    private synchronized void send() {
        sendCount++;
        L.d("send " + current.command + " (" + sendCount + ")");
        write(current.data);
        handler().postDelayed(timeoutTask, current.timeout);
    }

    private void onTimeout() {
        synchronized (this) {
            if (current == null) {
                return;
            }
            // requestPacket keeps the resend count the managers pass in reorderIndex.
            if (sendCount < Math.max(1, current.reorderIndex)) {
                send();
                return;
            }
        }
        finish(RESULT_TIMEOUT, null);
    }

    private void finish(int result, Object answer) {
        SDKRequest listener;
        synchronized (this) {
            if (current == null) {
                return;
            }
            handler().removeCallbacks(timeoutTask);
            listener = current.listener;
            requestList.remove(current);
            current = null;
        }
        if (listener != null) {
            listener.onResult(result, answer);
        }
        start();
    }

    private boolean write(byte[] frame) {
        try {
            WbBluetoothLeManager bleManager = sdkManager.getBluetoothLeManager();
            BluetoothGatt gatt = bleManager.getBluetoothGatt();
            BluetoothGattCharacteristic characteristic = bleManager.getWriteGattCharacteristic();
            characteristic.setValue(frame);
            return gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            L.e("write failed : " + e);
            return false;
        }
    }

    private Handler handler() {
        return sdkManager.getBleReceiveHandler();
    }
}
