/*
 * Builds a 0x9A request carrying a one-byte send number at offset 3 and a twelve-byte data area
 * from offset 4. The constructor sets the frame bytes, and the two setters fill the payload
 * afterwards.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class DataSendRequest extends Packet
{
    public DataSendRequest( )
    {
        super( (byte)13 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x9A );
        // 13 = 1 byte of SEND_NUM + 12 bytes of DATA.
        setLengthByte( (byte) 13);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

	public void setData( final byte[] byData )
	{
		// The whole array is copied whatever its size, so a 5-byte array fills offsets 4 to 8 and
		// leaves 9 to 15 as they were.
		System.arraycopy( byData,0,buffer,DataSendRequestField.DATA.getOffset(),byData.length );
	}

	public void setSendNum( final byte bySendNum )
	{
		buffer[DataSendRequestField.SEND_NUM.getOffset()] = bySendNum;
	}

	public enum DataSendRequestField
	{
		SEND_NUM(3,1),
		DATA(4,12);

		public final int offset;
		public final int length;

		private DataSendRequestField( int offset,int length )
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
