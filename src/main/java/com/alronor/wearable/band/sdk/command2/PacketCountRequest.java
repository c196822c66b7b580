/*
 * Builds a 0x9C request whose two-byte payload holds a total data length and a total packet count,
 * one byte each. The constructor fills the frame, then the two setters fill offsets 3 and 4 in
 * either order.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class PacketCountRequest extends Packet
{
    public PacketCountRequest( )
    {
        super( (byte)2 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x9C );
        // 2 = TOTAL_DATA_LENGTH 1 + TOTAL_PACKET_COUNT 1.
        setLengthByte( (byte) 2);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

	public void setTotalDataLength( final byte byTotalDataLength )
	{
		// Only one byte is stored, so a caller casting 300 to byte passes 44, the low eight bits.
		buffer[PacketCountRequestField.TOTAL_DATA_LENGTH.getOffset()] = byTotalDataLength;
	}

	public void setTotalPacketCount( final byte byTotalPacketCount )
	{
		// Same one-byte limit: counts above 255 wrap when the caller casts them.
		buffer[PacketCountRequestField.TOTAL_PACKET_COUNT.getOffset()] = byTotalPacketCount;
	}

    public enum PacketCountRequestField
    {
    	TOTAL_DATA_LENGTH(3,1),
    	TOTAL_PACKET_COUNT(4,1);

    	public final int offset;
    	public final int length;

        private PacketCountRequestField( int offset,int length )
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
