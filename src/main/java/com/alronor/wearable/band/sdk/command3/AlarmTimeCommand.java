/*
 * Builds a command packet with a three-byte payload: a status byte at offset 3 and a two-byte
 * alarm time at offsets 4 and 5. Each part is written by its own setter after construction.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class AlarmTimeCommand extends Packet {
  public enum Field {
    STATUS(3, 1), ALARM_TIME(4, 2);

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

  public AlarmTimeCommand() {
    super((byte) 3);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x6A);
    setLengthByte((byte) 3);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Copies the whole array starting at offset 4, so pass exactly two bytes. A longer array writes
   * past offset 5 instead of being cut to ALARM_TIME's length, and null throws
   * NullPointerException.
   */
  public void setAlarmTime(byte[] alarmTime) {
    System.arraycopy(alarmTime, 0, buffer, Field.ALARM_TIME.getOffset(), alarmTime.length);
  }

  public void setStatus(byte status) {
    buffer[Field.STATUS.getOffset()] = status;
  }
}
