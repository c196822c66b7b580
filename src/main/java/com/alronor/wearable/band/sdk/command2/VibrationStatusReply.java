/*
 * Wraps a received byte array as a vibration status reply and reads its one status byte at the
 * offset kept in the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class VibrationStatusReply extends Packet
{

    public VibrationStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // Signed byte: raw 0x90 returns -112, so mask with 0xFF before comparing against unsigned
        // codes.
        return (buffer[VibrationStatusReplyField.STATUS.getOffset()]);
    }

    public enum VibrationStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private VibrationStatusReplyField( int offset,int length )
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
