/*
 * Wraps a received byte array as a sleep status reply and reads its single status byte at the
 * offset named in the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SleepStatusReply extends Packet
{

    public SleepStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Returns the signed byte; mask with 0xFF to read it as 0 to 255.
        return (buffer[SleepStatusReplyField.STATUS.getOffset()]);
    }

    public enum SleepStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private SleepStatusReplyField( int offset,int length )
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
