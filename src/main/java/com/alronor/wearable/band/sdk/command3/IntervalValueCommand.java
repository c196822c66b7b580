/*
 * Builds a two-byte-payload command with message type 0x6E. It holds an interval byte at offset 3
 * and a value byte at offset 4, each set by its own method.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class IntervalValueCommand extends Packet {
  public enum Field {
    INTERVAL(3, 1), VALUE(4, 1);

    public final int offset;
    public final int length;

    Field(int offset, int length) {
      this.offset = offset;
      this.length = length;
    }

    public int getOffset() {
      return offset;
    }
  }

  /**
   * Length 2 spans both fields. Unlike IntervalCommand, this packet carries a second byte after
   * the interval.
   */
  public IntervalValueCommand() {
    super((byte) 2);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x6E);
    setLengthByte((byte) 2);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  public void setInterval(byte interval) {
    buffer[Field.INTERVAL.getOffset()] = interval;
  }

  public void setValue(byte value) {
    buffer[Field.VALUE.getOffset()] = value;
  }
}
