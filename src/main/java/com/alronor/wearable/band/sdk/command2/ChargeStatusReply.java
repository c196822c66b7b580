/*
 * Wraps a received byte array as a charge status reply and reads its one status byte through the
 * offset kept in the nested field table.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ChargeStatusReply extends Packet
{

    public ChargeStatusReply( byte[] byBuffer )
    {
        super( byBuffer );
    }

    public byte getStatus()
    {
        // The byte is signed, so a raw 0x80 comes back as -128; use getStatus() & 0xFF for the
        // unsigned value.
        return (buffer[ChargeStatusReplyField.STATUS.getOffset()]);
    }

    public enum ChargeStatusReplyField
    {
        STATUS(3,1);

        public final int offset;
        public final int length;

        private ChargeStatusReplyField( int offset,int length )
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
