/*
 * Wraps a received byte array as a reply carrying a status byte at offset 3 and a send number at
 * offset 4, each read by its own getter.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SendCountReply extends Packet
{

    public SendCountReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getSendNum()
    {
        // Signed byte: send numbers above 127 come back negative, so use getSendNum() & 0xFF to
        // compare with a counter.
        return (buffer[SendCountReplyField.SEND_NUM.getOffset()]);
    }

    public byte getStatus()
    {
        return (buffer[SendCountReplyField.STATUS.getOffset()]);
    }

    public enum SendCountReplyField
    {
        STATUS(3,1),
        SEND_NUM(4,1);

        public final int offset;
        public final int length;

        private SendCountReplyField( int offset,int length )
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
