/*
 * Streams firmware update data to the band one packet at a time over the BLE write path.
 * onOTAStart resets the packet index and sends the first packet, and each write-completion
 * callback from the BLE manager queues the next one on the WorkQueue. Every sent packet reports
 * progress through onCompleteListener with code 16, and completion or failure goes to
 * sdkRequestListener with 0 or 1. setOTAData must be called before onOTAStart, because every
 * queued task reads the page fields of otaData.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.d.TaskKey;
import com.alronor.wearable.band.sdk.d.WorkQueue;

class OTAManager extends BaseBandManager {

    /**
     * Position within the current page, shared by the queued tasks and onOTAReStart; it already
     * points at the next packet by the time that packet is written.
     */
    private int packetIndex = 0;
    /**
     * One array is reused for every progress callback as {bytes sent so far, total length}, so
     * listeners that keep it see it overwritten on the next packet.
     */
    private int[] resultData = new int[2];
    /**
     * Bytes per page slice, 256 by default and 2048 for PWB_250; it sets both the slice size and
     * the page stride into dataBuffer.
     */
    private int packetSize = 256;
    private OTAData otaData;
    private OnCompleteListener onCompleteListener;
    private SDKRequest sdkRequestListener;

    /**
     * Each completed characteristic write drives the next send, so packets go out strictly one
     * write at a time.
     */
    WriteGattCharacterListener writeGattCharacterListener = new WriteGattCharacterListener() {
        @Override
        public void onWriteGattCharacteristic() {
            sendNextPacket();
        }
    };

    /**
     * The write listener is registered before the packet size is chosen; it only takes effect once
     * onOTAStart sends the first packet.
     */
    public OTAManager(Context context, PWB_SDKManager bandSDKManager) {
        super(context, bandSDKManager);
        registerWriteListener();

        BandUUID bandUUID = sdkManager.getBandUUID();

        if(bandUUID != null) {
            if(bandUUID == BandUUID.PWB_250) {
                packetSize = 2048;
            }
        }
    }



    /**
     * Sends packet packetIndex of the current page on the work queue. Once packetIndex reaches
     * pagePacketNum, the index resets to 0 and nothing is sent, which ends the chain for this
     * page. A failure in the queued task stops the chain and is reported through onOTAFail.
     */
    private void sendNextPacket() {
        try {
            WorkQueue.getInstance().enqueue(new TaskKey(-1) {
                @Override
                public void run() {
                    super.run();
                    try {
                        L.e("[" + packetIndex + " / " + otaData.pagePacketNum + "]");

                        // Once the index reaches pagePacketNum, the else branch ends the chain for
                        // this page.
                        if (packetIndex < otaData.pagePacketNum) {
                            byte[] sendPacket;

                            //first packet of a page: load the page buffer
                            if (packetIndex == 0) {
                                byte[] srcData = new byte[packetSize];
                                // With packetIndex 0 the 12-based terms cancel, so the offset is
                                // packetSize * pageNum: page 3 with 256-byte pages starts at 768.
                                int srcPos = (packetIndex + 1) * 12 - 12 + packetSize * otaData.pageNum;
                                L.e("srcPos : " + srcPos);
                                // The last page copies remindTotalDataLen bytes. Other pages copy
                                // at most what is left: a 1000-byte buffer on page 3 with 256-byte
                                // pages gives min(256, 232) = 232, and the tail of srcData stays
                                // zero.
                                if (otaData.pageNum == otaData.totalPageNum) {
                                    System.arraycopy(otaData.dataBuffer, srcPos, srcData, 0, otaData.remindTotalDataLen);
                                } else {
                                    System.arraycopy(otaData.dataBuffer, srcPos, srcData, 0, Math.min(packetSize, otaData.dataBuffer.length - srcPos));
                                }
                                otaData.pageBuffer = srcData;
                            }

                            // The packet is built before the increment, so it carries the index of
                            // the packet being sent.
                            sendPacket = getRequestManager().getSendPacket((byte) -106, new Object[]{packetIndex});

                            //========================= call back =========================//
                            resultData[0] = packetIndex + otaData.pageNum * packetSize;
                            resultData[1] = otaData.totalDataLen;
                            if(onCompleteListener != null) {
                                onCompleteListener.onResult(16, resultData);
                            }
                            //========================= call back =========================//

                            ++packetIndex;

                            // The write is issued after the increment, so the completion callback
                            // that calls sendNextPacket again already sees the next index.
                            getRequestManager().getBandRequestThread().response(sendPacket);
                        } else {

                            //count reset
                            packetIndex = 0;
                        }
                    } catch (Exception e) {
                        // Any exception in the task, such as otaData still being null, stops the
                        // chain and reports result 1.
                        OTAManager.this.onOTAFail();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * When no BLE manager exists, no write callbacks arrive, and the transfer stops after the
     * first packet.
     */
    private void registerWriteListener() {
        if (getBleManager() != null) {
            getBleManager().setWriteGattCharacterListener(writeGattCharacterListener);
        }
    }



    /**
     * Starts at packet 0 of whatever page otaData currently names.
     */
    public void onOTAStart() {
        L.e("onOTAStart");
        //start
        packetIndex = 0;
        sendNextPacket();
    }

    /**
     * Reports success to the request listener as result 0 with no data.
     */
    public void onOTAComplete() {
        L.e("onOTAComplete");

        if (sdkRequestListener != null) {
            sdkRequestListener.onResult(0, null);
        }
    }

    /**
     * Steps the index back one so the resend repeats the last packet written: after packet 4 the
     * index is 5, and it returns to 4. The resend runs after 2000 ms on the BLE manager's handler.
     */
    public void onOTAReStart() {
        L.e("onOTAReStart");

        L.i("---------------------------------------------------------------- retry after 2sec");
        --packetIndex;
        getBleManager().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNextPacket();
            }
        }, 2000);
    }

    /**
     * Reports failure as result 1; the queued tasks also call it when they throw.
     */
    public void onOTAFail() {
        L.e("onOTAFail");

        if (sdkRequestListener != null) {
            sdkRequestListener.onResult(1, null);
        }
    }



    /**
     * SETTER
     */
    public void setOTAData(OTAData otaData) {
        // Must be set before onOTAStart; the queued tasks read this reference when they run, not
        // when they are queued.
        this.otaData = otaData;
    }

    public void setOTAOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOTASdkRequestListener(SDKRequest sdkRequestListener) {
        this.sdkRequestListener = sdkRequestListener;
    }
}
