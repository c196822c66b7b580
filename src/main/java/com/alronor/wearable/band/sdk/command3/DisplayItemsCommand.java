/*
 * Builds a seven-byte-payload display command: a count byte at offset 3, then six item bytes at
 * offsets 4 through 9, each written by its own setter. It has the same message type, 0x60, as
 * DisplayHrmItemsCommand but no heart-rate slot, so time sits at 4 rather than 5.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DisplayItemsCommand extends Packet {
  public enum Field {
    DISPLAY_COUNT(3, 1),
    DISPLAY_TIME(4, 1),
    DISPLAY_STEP(5, 1),
    DISPLAY_DISTANCE(6, 1),
    DISPLAY_CALORIES(7, 1),
    DISPLAY_SPEED(8, 1),
    DISPLAY_ALTITUDE(9, 1);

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
   * The length 7, given to super and the length byte, equals the Field span of offsets 3 to 9. A
   * new field would need both values changed.
   */
  public DisplayItemsCommand() {
    super((byte) 7);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x60);
    setLengthByte((byte) 7);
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
   * Stored as given. Nothing checks it against how many item setters were called.
   */
  public void setCount(byte count) {
    buffer[Field.DISPLAY_COUNT.getOffset()] = count;
  }

  public void setDistance(byte distance) {
    buffer[Field.DISPLAY_DISTANCE.getOffset()] = distance;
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
