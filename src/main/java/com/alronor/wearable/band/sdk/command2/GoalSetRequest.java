/*
 * Builds a 0x78 request with a four-byte payload of mode, type and a two-byte goal value. Each
 * part has its own setter, called after construction in any order.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class GoalSetRequest extends Packet
{
     public GoalSetRequest( )
    {
        super( (byte)4 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x78 );
        // 4 = MODE 1 + TYPE 1 + GOAL_VALUE 2.
        setLengthByte( (byte) 0x4);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

	public void setGoalValue( final byte[] byValue)
	{
		// Copies every byte of byValue from offset 5 as given, so the caller picks the byte order;
		// {0x10, 0x27} lands at offsets 5 and 6, and a longer array writes past offset 6.
		System.arraycopy( byValue,0,buffer,GoalSetRequestField.GOAL_VALUE.getOffset(),byValue.length );
	}
	
	public void setMode( final byte byMode )
	{
		buffer[GoalSetRequestField.MODE.getOffset()] = byMode;
	}

	public void setType( final byte byType )
	{
		buffer[GoalSetRequestField.TYPE.getOffset()] = byType;
	}

	public enum GoalSetRequestField
    {
    	MODE(3,1),
    	TYPE(4,1),
    	GOAL_VALUE(5,2);

		public final int offset;
		public final int length;

		private GoalSetRequestField( int offset,int length )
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
