/*
 * Adds no fields or methods, so every read goes through the inherited SleepSummaryPacket.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.summary.SleepSummaryPacket;

public class AckPacket extends SleepSummaryPacket {
    public AckPacket(byte[] buf) {
        super(buf);
    }
}
