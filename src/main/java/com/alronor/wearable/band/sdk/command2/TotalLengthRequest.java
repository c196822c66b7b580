/*
 * Builds a 0x98 request whose two-byte payload holds a total data length at offset 3 and a total
 * packet count at offset 4. The constructor writes the frame, and the two setters fill the payload
 * afterwards in either order.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class TotalLengthRequest extends Packet
{
    public TotalLengthRequest( )
    {
        super( (byte)2 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x98 );
        // 2 = one byte of total data length plus one byte of packet count.
        setLengthByte( (byte) 2);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }


	public void setTotalDataLength( final byte byTotalDataLength )
	{
		// A single byte holds the length, so a caller casting 260 passes 4, the low eight bits.
		buffer[TotalLengthRequestField.TOTAL_DATA_LENGTH.getOffset()] = byTotalDataLength;
	}

	public void setTotalPacketCount( final byte byTotalPacketCount )
	{
		// Overwrites offset 4 each call; counts over 255 wrap when cast to byte.
		buffer[TotalLengthRequestField.TOTAL_PACKET_COUNT.getOffset()] = byTotalPacketCount;
	}

	public enum TotalLengthRequestField
	{
		TOTAL_DATA_LENGTH(3,1),
		TOTAL_PACKET_COUNT(4,1);

		public final int offset;
		public final int length;

		private TotalLengthRequestField( int offset,int length )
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
