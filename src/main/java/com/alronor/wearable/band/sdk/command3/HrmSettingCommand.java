/*
 * Builds a two-byte-payload command with a user value at offset 3 and an alarm value at offset 4,
 * written by two independent setters.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HrmSettingCommand extends Packet {
  public enum Field {
    USER_HRM(3, 1),
    ALARM_HRM(4, 1);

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
   * Length 2 covers USER_HRM and ALARM_HRM at offsets 3 and 4.
   */
  public HrmSettingCommand() {
    super((byte) 2);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x5A);
    setLengthByte((byte) 2);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * ALARM_HRM follows USER_HRM in the packet, even though this setter comes first here.
   */
  public void setAlarmHrm(byte alarmHrm) {
    buffer[Field.ALARM_HRM.getOffset()] = alarmHrm;
  }

  public void setUserHrm(byte userHrm) {
    buffer[Field.USER_HRM.getOffset()] = userHrm;
  }
}
