/*
 * Builds a command with a one-byte payload and message type 0x54; setLanguage writes its language
 * byte at offset 3 after construction.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class LanguageCommand extends Packet {
  public enum Field {
    LANGUAGE(3, 1);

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

  public LanguageCommand() {
    super((byte) 1);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x54);
    setLengthByte((byte) 1);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Stored without any check, so the caller chooses which byte stands for which language.
   */
  public void setLanguage(byte language) {
    buffer[Field.LANGUAGE.getOffset()] = language;
  }
}
