/*
 * Builds a command with an empty payload: length 0, so the packet holds only the header and
 * trailer bytes fixed in the constructor.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ResetCommand extends Packet {
  public ResetCommand() {
    super((byte) 0);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x58);
    setLengthByte((byte) 0);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }
}
