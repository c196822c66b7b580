/*
 * Wraps one frame's byte array: start byte 0xAA, message type, a length byte n, n payload bytes, a
 * checksum at 3+n and three trailer bytes 0xA5, 0x5A, 0x7E at 4+n to 6+n. Outgoing frames are
 * built with the length constructor and setters, then updateChecksum; incoming arrays go through
 * the array constructor, which reads n from the length byte, and are tested with isStxValid,
 * isValidFrame and isChecksumValid. Every offset past the payload derives from the length field.
 */
package com.alronor.wearable.band.sdk.packet;

public class Packet {

    public byte[] buffer;

    public byte length;

    /**
     * Allocates 3 + length + 4 bytes, so length 13 gives 20. Only the length field is set here;
     * the length byte at index 2 is written through setLengthByte.
     */
    public Packet(byte length) {
        buffer = new byte[FrameOffset.DL.getSize()];
        buffer = new byte[FrameOffset.PL.getOffset() + length
                + FrameOffset.CS.getSize() + FrameOffset.ETX1.getSize()
                + FrameOffset.ETX2.getSize() + FrameOffset.ETX3.getSize()];
        setLength(length);
    }

    /**
     * Keeps the given array without copying, so later writes to it show through.
     */
    public Packet(byte[] buffer) {
        this.buffer = new byte[FrameOffset.DL.getSize()];
        setBuffer(buffer);
    }

    public byte getChecksum() {
        return buffer[FrameOffset.PL.getOffset() + this.length];
    }

    public short getLength() {
        return this.length;
    }

    public byte getMessageType() {
        return buffer[FrameOffset.MT.getOffset()];
    }

    /**
     * Writes the last byte, index 3+length+3, which isValidFrame compares with 0x7E.
     */
    public void setEtx3(byte etx3) {
        buffer[FrameOffset.PL.getOffset() + this.length + FrameOffset.CS.getSize()
                + FrameOffset.ETX1.getSize() + FrameOffset.ETX2.getSize()] = etx3;
    }

    public void setMessageType(byte messageType) {
        buffer[FrameOffset.MT.getOffset()] = messageType;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Recomputes the sum and compares it with the byte at 3+length.
     */
    public boolean isChecksumValid()
    {
        return calculateChecksum() == getChecksum();
    }

    // checks the three trailer bytes after the checksum
    public boolean isValidFrame()
    {
        if (buffer[FrameOffset.PL.getOffset() + this.length +FrameOffset.CS.getSize()] == (byte)(0xA5) &&
                buffer[FrameOffset.PL.getOffset() + this.length + FrameOffset.CS.getSize() + FrameOffset.ETX1.getSize()] == (byte)(0x5A) &&
                buffer[FrameOffset.PL.getOffset() + this.length + FrameOffset.CS.getSize() + FrameOffset.ETX1.getSize() + FrameOffset.ETX2.getSize()] == (byte)(0x7E)) {
            return true;
        }
        return false;
    }

    public boolean isStxValid()
    {
        return buffer[FrameOffset.STX.getOffset()] == (byte)(0xAA);
    }

    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
        // Precondition: the array holds at least 7 plus its length byte in bytes, because the
        // checksum and trailer reads use this length.
        this.length = buffer[FrameOffset.DL.getOffset()];
    }

    public void updateChecksum()
    {
        buffer[FrameOffset.PL.getOffset() + length] = calculateChecksum();
    }

    // unsigned sum of the message type, length and payload bytes
    public byte calculateChecksum()
    {
        // Indices 1 through length+2 cover type, length byte and payload. Example: type 0x09,
        // length 2 and payload 0xFF 0x10 sum to 9+2+255+16 = 282, and the cast keeps the low 8
        // bits, 26 (0x1A).
        int sum = 0;
        for (int i = 1; i <= length + 2; i++) {
            sum += (buffer[i] < 0) ? (buffer[i] + 256) : buffer[i];
        }
        return (byte) sum;
    }

    public void setLengthByte(byte len) {
        buffer[FrameOffset.DL.getOffset()] = len;
    }

    /**
     * Writes index 3+length+1, the first trailer byte that isValidFrame compares with 0xA5; the
     * checksum byte at 3+length is written only by updateChecksum.
     */
    public void setCs(byte cs) {
        buffer[FrameOffset.PL.getOffset() + this.length + FrameOffset.CS.getSize()] = cs;
    }

    /**
     * Writes index 3+length+2, the trailer byte compared with 0x5A.
     */
    public void setEtx1(byte etx1) {
        buffer[FrameOffset.PL.getOffset() + this.length + FrameOffset.CS.getSize() + FrameOffset.ETX1.getSize()] = etx1;
    }

    public void setLength(byte length)
    {
        this.length = length;
    }

    public void setStx(byte stx)
    {
        buffer[0] = stx;
    }

}
