/*
 * Builds a 0x77 request with a one-byte payload; after construction the caller writes that byte
 * with setStatus before sending.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ModeSetRequest extends Packet
{
    public ModeSetRequest( )
    {
        super( (byte)1 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x77 );
        // One payload byte, matching the single STATUS field and the value passed to super.
        setLengthByte( (byte) 0x01);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }


	public void setStatus( final byte byStatus )
	{
		// Overwrites offset 3 each call, so only the last value set is sent.
		buffer[ModeSetRequestField.STATUS.getOffset()] = byStatus;
	}

	public enum ModeSetRequestField
	{
		STATUS(3,1);

		public final int offset;
		public final int length;

		private ModeSetRequestField( int offset,int length )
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
