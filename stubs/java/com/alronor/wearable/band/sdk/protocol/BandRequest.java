// Stand-in for the PWB band SDK's request base (vendor code not in the tree), written from the
// callers in core/BandRequestManager. It builds the frame that packet/Packet and FrameOffset define.
package com.alronor.wearable.band.sdk.protocol;

import com.alronor.wearable.band.sdk.packet.FrameOffset;
import com.alronor.wearable.band.sdk.packet.Packet;

import java.io.ByteArrayOutputStream;

/**
 * A request frame: STX 0xAA, message type, payload length, payload, checksum, 0xA5 0x5A 0x7E.
 * The message type is the request code that BandRequestManager switches on, so the band's reply
 * (code + 1) matches BandRequestManager.retryCheck. Each subclass names the order in which its
 * byte and array fields make up the payload; an unset byte is sent as 0, an unset array as
 * nothing.
 */
public abstract class BandRequest {

    protected static final int FIRST_BYTE = 0, SECOND_BYTE = 1, THIRD_BYTE = 2, FOURTH_BYTE = 3,
            FIFTH_BYTE = 4, SIXTH_BYTE = 5, SEVENTH_BYTE = 6, EIGHTH_BYTE = 7;
    protected static final int FIRST_ARRAY = 8, SECOND_ARRAY = 9, THIRD_ARRAY = 10,
            FOURTH_ARRAY = 11, FIFTH_ARRAY = 12;

    private final byte messageType;
    private final int[] layout;
    private final byte[] bytes = new byte[8];
    private final byte[][] arrays = new byte[5][];
    private byte[] frame;

    protected BandRequest(int messageType, int... layout) {
        this.messageType = (byte) messageType;
        this.layout = layout;
    }

    public void setFirstByte(byte b) { bytes[0] = b; }
    public void setSecondByte(byte b) { bytes[1] = b; }
    public void setThirdByte(byte b) { bytes[2] = b; }
    public void setFourthByte(byte b) { bytes[3] = b; }
    public void setFifthByte(byte b) { bytes[4] = b; }
    public void setSixthByte(byte b) { bytes[5] = b; }
    public void setSeventhByte(byte b) { bytes[6] = b; }
    public void setEighthByte(byte b) { bytes[7] = b; }

    public void setFirstArray(byte[] a) { arrays[0] = a; }
    public void setSecondArray(byte[] a) { arrays[1] = a; }
    public void setThirdArray(byte[] a) { arrays[2] = a; }
    public void setFourthArray(byte[] a) { arrays[3] = a; }
    public void setFifthArray(byte[] a) { arrays[4] = a; }

    /** Lays out the payload and writes the whole frame, checksum included. */
    public void build() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int field : layout) {
            if (field < FIRST_ARRAY) {
                payload.write(bytes[field]);
            } else if (arrays[field - FIRST_ARRAY] != null) {
                byte[] a = arrays[field - FIRST_ARRAY];
                payload.write(a, 0, a.length);
            }
        }
        byte[] data = payload.toByteArray();
        Packet packet = new Packet((byte) data.length);
        packet.setStx((byte) 0xAA);
        packet.setMessageType(messageType);
        packet.setLengthByte((byte) data.length);
        System.arraycopy(data, 0, packet.buffer, FrameOffset.PL.getOffset(), data.length);
        packet.updateChecksum();
        packet.setCs((byte) 0xA5);
        packet.setEtx1((byte) 0x5A);
        packet.setEtx3((byte) 0x7E);
        frame = packet.getBuffer();
    }

    /** The frame written by build(), or null before build() has run. */
    public byte[] getBytes() {
        return frame;
    }
}
