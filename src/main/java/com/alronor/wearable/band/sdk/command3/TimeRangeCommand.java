/*
 * Builds a four-byte-payload command holding a start time and an end time as separate hour and
 * minute bytes. They are ordered start hour, start minute, end hour, end minute at offsets 3
 * through 6.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class TimeRangeCommand extends Packet {
  public enum Field {
    START_TIME_HOUR(3, 1),
    START_TIME_MIN(4, 1),
    END_TIME_HOUR(5, 1),
    END_TIME_MIN(6, 1);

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
   * Length 4 matches the four one-byte fields at offsets 3 to 6.
   */
  public TimeRangeCommand() {
    super((byte) 4);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x5C);
    setLengthByte((byte) 4);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * No setter checks hour or minute ranges, or that the end follows the start; for example, 22:00
   * to 06:00 is stored as the bytes 22, 0, 6, 0.
   */
  public void setEndTimeHour(byte endTimeHour) {
    buffer[Field.END_TIME_HOUR.getOffset()] = endTimeHour;
  }

  public void setEndTimeMin(byte endTimeMin) {
    buffer[Field.END_TIME_MIN.getOffset()] = endTimeMin;
  }

  public void setStartTimeHour(byte startTimeHour) {
    buffer[Field.START_TIME_HOUR.getOffset()] = startTimeHour;
  }

  public void setStartTimeMin(byte startTimeMin) {
    buffer[Field.START_TIME_MIN.getOffset()] = startTimeMin;
  }
}
