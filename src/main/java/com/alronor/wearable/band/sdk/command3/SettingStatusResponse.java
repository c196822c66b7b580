/*
 * Wraps a received packet buffer and exposes the single status byte at offset 3.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SettingStatusResponse extends Packet {
  public enum Field {
    STATUS(3, 1);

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

  public SettingStatusResponse(byte[] buffer) {
    super(buffer);
  }

  /**
   * The result is a signed byte, so 0xFF is seen as -1.
   */
  public byte getStatus() {
    return buffer[Field.STATUS.getOffset()];
  }
}
