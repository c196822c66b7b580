/*
 * Builds an eight-byte-payload command with message type 0x50; its RCT block spans offsets 3 to 10
 * and is filled by setRct.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class RctCommand extends Packet {
  public enum Field {
    RCT(3, 8);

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

  public RctCommand() {
    super((byte) 8);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x50);
    setLengthByte((byte) 8);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Copies rctData.length bytes, not RCT.length, so pass exactly eight bytes to fill the block
   * without writing beyond offset 10.
   */
  public void setRct(byte[] rctData) {
    System.arraycopy(rctData, 0, buffer, Field.RCT.getOffset(), rctData.length);
  }
}
