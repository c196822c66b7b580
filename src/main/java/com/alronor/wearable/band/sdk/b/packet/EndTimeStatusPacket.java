/*
 * Exposes a received status report with the same byte layout as EndTimePacket. A status byte, a
 * two-byte total data length and a packet count come first. Then single bytes at 7 to 11 hold
 * year, month, day, hour and minute. Every getter resolves its position through
 * EndTimeStatusField.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class EndTimeStatusPacket extends Packet {
    public EndTimeStatusPacket(byte[] buf) {
        super(buf);
    }

    public byte getEndDayTime() {
        return buffer[EndTimeStatusField.END_DAY_TIME.getOffset()];
    }

    public byte getEndHourTime() {
        return buffer[EndTimeStatusField.END_HOUR_TIME.getOffset()];
    }

    public byte getEndMinuteTime() {
        // Reads END_MUNITE_TIME, byte 11, the last field in the layout; a buffer of 11 bytes or
        // fewer throws ArrayIndexOutOfBoundsException.
        return buffer[EndTimeStatusField.END_MUNITE_TIME.getOffset()];
    }

    public byte getEndMonthTime() {
        return buffer[EndTimeStatusField.END_MONTH_TIME.getOffset()];
    }

    public byte getEndYearTime() {
        return buffer[EndTimeStatusField.END_YEAR_TIME.getOffset()];
    }

    public byte getPacketCount() {
        return buffer[EndTimeStatusField.PACKET_CNT.getOffset()];
    }

    public byte getStatus() {
        return buffer[EndTimeStatusField.STATUS.getOffset()];
    }

    public byte[] getTotalDataLen() {
        // TOTAL_DATA_LEN(4, 2) becomes copyOfRange(buffer, 4, 6), returning bytes 4 and 5 with no
        // byte order applied.
        return Arrays.copyOfRange(buffer, EndTimeStatusField.TOTAL_DATA_LEN.getOffset(), EndTimeStatusField.TOTAL_DATA_LEN.getOffset() + EndTimeStatusField.TOTAL_DATA_LEN.getLength());
    }

    public enum EndTimeStatusField {
        STATUS(3, 1),
        TOTAL_DATA_LEN(4, 2),
        PACKET_CNT(6, 1),
        END_YEAR_TIME(7, 1),
        END_MONTH_TIME(8, 1),
        END_DAY_TIME(9, 1),
        END_HOUR_TIME(10, 1),
        END_MUNITE_TIME(11, 1);

        public final int offset;
        public final int length;

        EndTimeStatusField(int offset, int length) {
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
}
