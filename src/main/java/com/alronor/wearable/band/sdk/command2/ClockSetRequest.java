/*
 * Builds a fixed request of message type 0x72 with a zero length byte and no payload fields, so it
 * is ready to send once constructed.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class ClockSetRequest extends Packet
{
     public ClockSetRequest( )
    {
        super( (byte)0 );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x72 );
        setLengthByte( (byte) 0 );
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

}
