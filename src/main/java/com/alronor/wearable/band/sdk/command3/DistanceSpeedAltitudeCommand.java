/*
 * Builds a three-byte-payload command carrying one byte each for distance, speed and altitude at
 * offsets 3, 4 and 5. The setters can be called in any order.
 */
package com.alronor.wearable.band.sdk.command3;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DistanceSpeedAltitudeCommand extends Packet {
  public enum Field {
    DISTANCE(3, 1),
    SPEED(4, 1),
    ALTITUDE(5, 1);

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
   * Length 3 matches the three one-byte fields at offsets 3 to 5.
   */
  public DistanceSpeedAltitudeCommand() {
    super((byte) 3);

    setStx((byte) 0xAA);
    setMessageType((byte) 0x56);
    setLengthByte((byte) 3);
    setCs((byte) 0xA5);
    setEtx1((byte) 0x5A);
    setEtx3((byte) 0x7E);
  }

  /**
   * Values are stored unchanged, so anything above 127 must be cast first; for example, 200
   * becomes (byte) -56.
   */
  public void setAltitude(byte altitude) {
    buffer[Field.ALTITUDE.getOffset()] = altitude;
  }

  public void setDistance(byte distance) {
    buffer[Field.DISTANCE.getOffset()] = distance;
  }

  public void setSpeed(byte speed) {
    buffer[Field.SPEED.getOffset()] = speed;
  }
}
