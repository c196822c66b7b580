/*
 * Builds a command packet with a one-byte payload. The constructor fixes the header and trailer
 * bytes, and setAlarm writes the single payload byte at offset 3.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class AlarmCommand extends Packet {
  public enum Field {
    ALRAM(3, 1);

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

  public AlarmCommand() {
    super((byte) 1);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x62);
    setLengthByte((byte) 1);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * The byte is stored as given, with no range check, and a later call overwrites it.
   */
  public void setAlarm(byte alarm) {
    buffer[Field.ALRAM.getOffset()] = alarm;
  }
}
