/*
 * Builds an eight-byte-payload display command: a count byte at offset 3, then seven per-item
 * bytes at offsets 4 through 10. It shares message type 0x60 with DisplayItemsCommand, but its
 * heart-rate byte at offset 4 shifts every later item one place.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DisplayHrmItemsCommand extends Packet {
  public enum Field {
    DISPLAY_COUNT(3, 1),
    DISPLAY_HRM(4, 1),
    DISPLAY_TIME(5, 1),
    DISPLAY_STEP(6, 1),
    DISPLAY_DISTANCE(7, 1),
    DISPLAY_CALORIES(8, 1),
    DISPLAY_SPEED(9, 1),
    DISPLAY_ALTITUDE(10, 1);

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
   * The payload length 8, passed to super and written to the length byte, equals the Field span of
   * offsets 3 to 10 inclusive. Adding a field needs both values raised.
   */
  public DisplayHrmItemsCommand() {
    super((byte) 8);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x60);
    setLengthByte((byte) 8);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  public void setAltitude(byte altitude) {
    buffer[Field.DISPLAY_ALTITUDE.getOffset()] = altitude;
  }

  public void setCalories(byte calories) {
    buffer[Field.DISPLAY_CALORIES.getOffset()] = calories;
  }

  /**
   * The count is written exactly as given. No other setter counts or updates it.
   */
  public void setCount(byte count) {
    buffer[Field.DISPLAY_COUNT.getOffset()] = count;
  }

  public void setDistance(byte distance) {
    buffer[Field.DISPLAY_DISTANCE.getOffset()] = distance;
  }

  public void setHrm(byte hrm) {
    buffer[Field.DISPLAY_HRM.getOffset()] = hrm;
  }

  public void setSpeed(byte speed) {
    buffer[Field.DISPLAY_SPEED.getOffset()] = speed;
  }

  public void setStep(byte step) {
    buffer[Field.DISPLAY_STEP.getOffset()] = step;
  }

  public void setTime(byte time) {
    buffer[Field.DISPLAY_TIME.getOffset()] = time;
  }
}
