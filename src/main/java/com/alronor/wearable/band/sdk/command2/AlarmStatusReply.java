/*
 * Wraps a received byte array as an alarm status reply and exposes its single status byte, whose
 * position comes from the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class AlarmStatusReply extends Packet
{

    public AlarmStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Reads buffer at offset 3 with no length check and returns the signed byte; mask with
        // 0xFF to get 0 to 255.
        return (buffer[AlarmStatusReplyField.STATUS.getOffset()]);
    }

    public enum AlarmStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private AlarmStatusReplyField( int offset,int length )
        {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset()
        {
            return (offset);
        }
    }
}
