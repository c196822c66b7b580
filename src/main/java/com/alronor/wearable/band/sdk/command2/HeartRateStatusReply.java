/*
 * Wraps a received byte array as a heart rate status reply and reads one status byte at the offset
 * kept in the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class HeartRateStatusReply extends Packet
{

    public HeartRateStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Signed byte: a raw value of 0xFF is returned as -1, so mask with 0xFF before comparing
        // against unsigned codes.
        return (buffer[HeartRateStatusReplyField.STATUS.getOffset()]);
    }

    public enum HeartRateStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private HeartRateStatusReplyField( int offset,int length )
        {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset()
        {
            return (offset);
        }
    };
}
