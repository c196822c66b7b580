/*
 * Wraps a received packet buffer and reads three fields from it: a status byte at offset 3, a
 * six-byte version block at offsets 4 to 9, and a bin-type byte at offset 10.
 */
package com.alronor.wearable.band.sdk.command3;

import java.util.Arrays;

import com.alronor.wearable.band.sdk.packet.Packet;

public class VersionInfoResponse extends Packet {
  public enum Field {
    STATUS(3, 1), VERSION(4, 6), BIN_TYPE(10, 1);

    public final int offset;
    public final int length;

    Field(int offset, int length) {
      this.offset = offset;
      this.length = length;
    }

    public int getLength() {
      return length;
    }

    public int getOffset() {
      return offset;
    }
  }

  public VersionInfoResponse(byte[] buffer) {
    super(buffer);
  }

  public byte getBinType() {
    return buffer[Field.BIN_TYPE.getOffset()];
  }

  public byte getStatus() {
    return buffer[Field.STATUS.getOffset()];
  }

  /**
   * Returns a new array copied from offset 4 up to 4 + 6 = 10, exclusive, so changing it leaves
   * the buffer untouched. Any bytes past the buffer's end come back as zero.
   */
  public byte[] getVersion() {
    return Arrays.copyOfRange(buffer, Field.VERSION.getOffset(), Field.VERSION.getOffset()
        + Field.VERSION.getLength());
  }
}
