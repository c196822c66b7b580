/*
 * Frame layout: start, type and length bytes at indices 0–2, payload from 3; the checksum and
 * trailer entries have offset 0 because Packet places them after the payload.
 */
package com.alronor.wearable.band.sdk.packet;

public enum FrameOffset {

    STX  (0, 1),
    MT   (1, 1),
    DL   (2, 1),
    PL   (3, 0),
    CS   (0, 1),
    ETX1 (0, 1),
    ETX2 (0, 1),
    ETX3 (0, 1);

    public final int size, offset;

    FrameOffset(int offset, int size) { this.offset = offset; this.size = size; }

    public int getSize() { return size; }

    public int getOffset()
    {
        return offset;
    }
}
