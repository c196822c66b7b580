/*
 * Builds a command with a one-byte payload and message type 0x5E; setInterval writes that payload
 * byte at offset 3.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class IntervalCommand extends Packet {
  public enum Field {
    INTERVAL(3, 1);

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
   * Its payload layout matches IntervalSettingCommand's, and only the message type differs: 0x5E
   * here against 0x66 there.
   */
  public IntervalCommand() {
    super((byte) 1);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x5E);
    setLengthByte((byte) 1);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  public void setInterval(byte interval) {
    buffer[Field.INTERVAL.getOffset()] = interval;
  }
}
