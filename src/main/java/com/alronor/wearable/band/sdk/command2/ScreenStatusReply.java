/*
 * Wraps a received byte array as a screen status reply and reads its one status byte at the offset
 * given by the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ScreenStatusReply extends Packet
{

    public ScreenStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Returns the raw signed byte straight from buffer, with no check that the reply is long
        // enough.
        return (buffer[ScreenStatusReplyField.STATUS.getOffset()]);
    }

    public enum ScreenStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private ScreenStatusReplyField( int offset,int length )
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
