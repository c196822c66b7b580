/*
 * Exposes a received status report that ends with a timestamp. The timestamp is split into single
 * bytes for year, month, day, hour and minute at offsets 7 to 11. Before it come a status byte, a
 * two-byte total data length and a packet count. Getters index the inherited buffer through
 * EndTimeField, and only getTotalDataLen makes a copy.
 */
package com.alronor.wearable.band.sdk.b.packet;

import com.alronor.wearable.band.sdk.packet.Packet;
import java.util.Arrays;

public class EndTimePacket extends Packet {
    public EndTimePacket(byte[] buf) {
        super(buf);
    }

    public byte getEndDayTime() {
        return buffer[EndTimeField.END_DAY_TIME.getOffset()];
    }

    public byte getEndHourTime() {
        return buffer[EndTimeField.END_HOUR_TIME.getOffset()];
    }

    public byte getEndMinuteTime() {
        return buffer[EndTimeField.END_MINUTE_TIME.getOffset()];
    }

    public byte getEndMonthTime() {
        return buffer[EndTimeField.END_MONTH_TIME.getOffset()];
    }

    public byte getEndYearTime() {
        // The year occupies one signed byte; callers who mask it with 0xFF get a value from 0 to
        // 255.
        return buffer[EndTimeField.END_YEAR_TIME.getOffset()];
    }

    public byte getPacketCount() {
        return buffer[EndTimeField.PACKET_CNT.getOffset()];
    }

    public byte getStatus() {
        return buffer[EndTimeField.STATUS.getOffset()];
    }

    public byte[] getTotalDataLen() {
        // Copies bytes 4 and 5 raw; the caller chooses the byte order when it combines them.
        return Arrays.copyOfRange(buffer, EndTimeField.TOTAL_DATA_LEN.getOffset(), EndTimeField.TOTAL_DATA_LEN.getOffset() + EndTimeField.TOTAL_DATA_LEN.getLength());
    }

    /**
     * Fields run contiguously from 3 to 11, so getEndMinuteTime needs a buffer of at least 12
     * bytes.
     */
    public enum EndTimeField {
        STATUS(3, 1),
        TOTAL_DATA_LEN(4, 2),
        PACKET_CNT(6, 1),
        END_YEAR_TIME(7, 1),
        END_MONTH_TIME(8, 1),
        END_DAY_TIME(9, 1),
        END_HOUR_TIME(10, 1),
        END_MINUTE_TIME(11, 1);

        public final int offset;
        public final int length;

        EndTimeField(int offset, int length) {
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
