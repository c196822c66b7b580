/*
 * Builds a 0x70 request with a thirteen-byte payload for a phone number, copied in as raw bytes by
 * setPhoneNumber after construction.
 */
package com.alronor.wearable.band.sdk.command2;

import com.alronor.wearable.band.sdk.packet.Packet;

public class PhoneNumberRequest extends Packet
{
    public PhoneNumberRequest( )
    {
        super( (byte)0x0D );
        setStx( (byte) 0xAA );
        setMessageType((byte) 0x70 );
        // 0x0D = 13, the PHONE_NUMBER field's length starting at offset 3.
        setLengthByte( (byte) 0x0D);
        setCs( (byte) 0xA5 ); // check sum
        setEtx1( (byte)0x5A );
        setEtx3( (byte)0x7E );
    }

	
    public void setPhoneNumber( final byte[] byPhoneNumber )
    {
        // Copies the array as given, so the caller chooses how digits are encoded; a 10-byte array
        // fills offsets 3 to 12 and leaves 13 to 15 untouched.
        System.arraycopy( byPhoneNumber,0,buffer,PhoneNumberRequestField.PHONE_NUMBER.getOffset(),
                byPhoneNumber.length );
    }
	
    public enum PhoneNumberRequestField
    {
        PHONE_NUMBER(3,13);

        public final int offset;
        public final int length;

        private PhoneNumberRequestField( int offset,int length )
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
