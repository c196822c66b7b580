/*
 * Wraps a received byte array as a reply with two adjacent one-byte fields, a status at offset 3
 * and a level at offset 4, each read by its own getter.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class LevelStatusReply extends Packet
{

    public LevelStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getLevel()
    {
        // Returns the byte right after the status; values above 127 come back negative unless
        // masked with 0xFF.
        return (buffer[LevelStatusReplyField.LEVEL.getOffset()]);
    }

    public byte getStatus()
    {
        return (buffer[LevelStatusReplyField.STATUS.getOffset()]);
    }

    public enum LevelStatusReplyField
    {
        STATUS(3,1),
        /**
         * Offsets 3 and 4 follow each other, so the reply payload spans at least two bytes.
         */
        LEVEL(4,1);

        public final int offset;
        public final int length;

        private LevelStatusReplyField( int offset,int length )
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
