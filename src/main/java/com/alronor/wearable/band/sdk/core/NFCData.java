/*
 * Plain mutable holder: a byte buffer plus length and count fields starting at zero.
 */
package com.alronor.wearable.band.sdk.core;

class NFCData {
    public int totalDataLen = 0;
    public int packetCnt = 0;
    public int remainDataLen = 0;
    public int sendCnt = 0;

    public byte[] buffer = null;

    public NFCData() {
    }
}
