/*
 * Wraps a received byte array as a reply with a status byte at offset 3 followed by a send number
 * at offset 4; callers read each field through its getter.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class SendCountStatusReply extends Packet
{

    public SendCountStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getSendNum()
    {
        // Returns the byte at offset 4 as signed; a raw 0x81 reads as -127 unless masked with
        // 0xFF.
        return (buffer[SendCountStatusReplyField.SEND_NUM.getOffset()]);
    }

    public byte getStatus()
    {
        // Reads offset 3 directly, without checking the buffer length.
        return (buffer[SendCountStatusReplyField.STATUS.getOffset()]);
    }

    public enum SendCountStatusReplyField
    {
        STATUS(3,1),
        SEND_NUM(4,1)
        ;
        public final int offset;
        public final int length;

        private SendCountStatusReplyField( int offset,int length )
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
