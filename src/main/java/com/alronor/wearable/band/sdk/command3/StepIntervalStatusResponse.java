/*
 * Wraps a received packet buffer and reads two bytes from it: a status at offset 3 and a step
 * interval at offset 4.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StepIntervalStatusResponse extends Packet {
  public enum Field {
    STATUS(3, 1), STEP_INTERVAL(4, 1);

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

  public StepIntervalStatusResponse(byte[] buffer) {
    super(buffer);
  }

  public byte getStatus() {
    return buffer[Field.STATUS.getOffset()];
  }

  /**
   * Returns a signed byte, so an interval above 127 comes back negative; masking with 0xFF gives
   * the 0 to 255 value.
   */
  public byte getStepInterval() {
    return buffer[Field.STEP_INTERVAL.getOffset()];
  }
}
