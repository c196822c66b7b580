/*
 * Wraps a received byte array as a generic status reply and exposes the one status byte kept at
 * offset 3.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class StatusReply extends Packet
{

    public StatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Reads the buffer directly with no length check and returns the signed byte.
        return (buffer[StatusReplyField.STATUS.getOffset()]);
    }

    public enum StatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private StatusReplyField( int offset,int length )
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
