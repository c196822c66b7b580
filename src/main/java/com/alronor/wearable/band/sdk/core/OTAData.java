package com.alronor.wearable.band.sdk.core;

/**
 * Mutable progress record for an OTA transfer split into pages of packets. All fields are public
 * and start at zero or null.
 */
class OTAData {

    // 전체 데이터 길이
    public int totalDataLen = 0;        
    // 전체 세션 개수
    public int totalPageNum = 0;        
    // 세션 번호
    public int pageNum = 0;        
    // 하나의 세션에 들어갈 패킷 개수
    public int pagePacketNum = 0;       
    // 아직 전송이 끝나지 않은 전체 데이터 길이
    public int remindTotalDataLen = 0;
    // 아직 전송이 끝나지 않은 현재 세션 데이터 길이
    public int remindDataLen = 0;       
    // 전송한 패킷 개수
    public int sendCnt = 0;        
    // 이전 세션부터 전송한 전체 패킷 개수
    public int totalSendCnt = 0;       
    // 전송할 전체 데이터 버퍼
    public byte[] dataBuffer = null;      
    // 전송할 현재 세션 버퍼
    public byte[] pageBuffer = null;       

    // 블록 단위 전송 (BandRequestManager -108 / -106)
    public byte[] firmwareData = null;
    public int dataLength = 0;
    public int blockRemainder = 0;
    public int packetRemainder = 0;
    public int blockCount = 0;
    public int packetCount = 0;
    public byte[] blockData = null;

    public OTAData() {}

    /**
     * The two buffers are left out, so the output length does not depend on the data size.
     */
    @Override
    public String toString() {
        return "OTAData{" +
                "totalDataLen=" + totalDataLen +
                ", totalPageNum=" + totalPageNum +
                ", pageNum=" + pageNum +
                ", pagePacketNum=" + pagePacketNum +
                ", remindTotalDataLen=" + remindTotalDataLen +
                ", remindDataLen=" + remindDataLen +
                ", sendCnt=" + sendCnt +
                ", totalSendCnt=" + totalSendCnt +
                '}';
    }
}
