/*
 * Builds a command with a one-byte payload and message type 0x68; setStatus writes its status byte
 * at offset 3.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusCommand extends Packet {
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

  public StatusCommand() {
    super((byte) 1);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x68);
    setLengthByte((byte) 1);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Stored unchecked at offset 3, the same offset that StatusResponse reads its status from.
   */
  public void setStatus(byte status) {
    buffer[Field.STATUS.getOffset()] = status;
  }
}
