/*
 * Builds a four-byte-payload command whose profile block spans offsets 3 to 6 and is filled in one
 * copy by setProfile.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ProfileCommand extends Packet {
  public enum Field {
    PROFILE(3, 4);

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

  public ProfileCommand() {
    super((byte) 4);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x52);
    setLengthByte((byte) 4);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Copies the entire array from offset 3. A shorter array leaves the later profile bytes as they
   * were, and a longer one writes past offset 6.
   */
  public void setProfile(byte[] profile) {
    System.arraycopy(profile, 0, buffer, Field.PROFILE.getOffset(), profile.length);
  }
}
