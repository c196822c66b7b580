/*
 * Builds a 0x9E request whose payload is a one-byte send number followed by up to twelve data
 * bytes. Callers construct it, then fill both fields with setData and setSendNum in either order.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataChunkRequest extends Packet
{
    public DataChunkRequest( )
    {
        super( (byte)13 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x9E );
        // 13 is SEND_NUM's 1 byte plus DATA's 12, and matches the value passed to super.
        setLengthByte( (byte) 13);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

	public void setData( final byte[] byData )
	{
		// Copies byData.length bytes, not the field's 12, starting at offset 4; shorter arrays
		// leave the remaining data bytes untouched, and null throws NullPointerException.
		System.arraycopy( byData,0,buffer,DataChunkRequestField.DATA.getOffset(),byData.length );
	}

	public void setSendNum( final byte bySendNum )
	{
		buffer[DataChunkRequestField.SEND_NUM.getOffset()] = bySendNum;
	}

    public enum DataChunkRequestField
    {
    	SEND_NUM(3,1),
    	DATA(4,12);

		public final int offset;
		public final int length;

		private DataChunkRequestField( int offset,int length )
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
