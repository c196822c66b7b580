/*
 * Prepares text for the band: it filters characters, cuts a string to a byte budget in which a
 * char above 0x7F counts as two bytes and any other as one, and turns bytes into hex. Both packet
 * builders first cut the message to 108 with the two-argument subStringBytes, then encode name and
 * message in ksc5601 and join them. getComposeMessagePacket gives the name a fixed 24-byte field,
 * while getComposeSnsPacket uses the name's own length, capped at 24, followed by ':' and the
 * message.
 */
package com.alronor.wearable.band.sdk.core;

import android.text.TextUtils;

import com.alronor.wearable.band.sdk.Converter;
import com.alronor.wearable.band.sdk.L;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.regex.Pattern;

public class TextManager {

	/**
	 * method name : subStringBytes 
	 * method Desc : byte 길이만큼 문자열 잘라서 반환
	 *
	 */
	public static String subStringBytes(int type,String str, int byteLength) {
		
        // Type 1 keeps only ASCII letters, digits, spaces and Hangul syllables, and returns null
        // if none remain; any type other than 1 or 2 skips filtering, so an empty str then returns
        // an empty string.
        String filterStr = "";
        int retLength = 0;

        if (type == 1) {
            for (int i = 0; i < str.length(); i++) {
                if (Pattern.matches("^[a-zA-Z0-9 ]*$", str.substring(i, i + 1))) {
                    filterStr += str.substring(i, i + 1); // str변수 중 영문숫자만 추출
                } else {
                    if (Pattern.matches("^[가-힣]*$", str.substring(i, i + 1))) {
                        filterStr += str.substring(i, i + 1);
                    }
                }
            }

            if(filterStr.isEmpty()) {
            	return null;
            } else {
            	str = filterStr;
            }
        } 
        else if (type == 2) {
            for (int i = 0; i < str.length(); i++) {
                if (Pattern.matches("[^a-zA-Z0-9]*$",
                        str.substring(i, i + 1))
                        || Pattern.matches("[^가-힣]*$",
                        str.substring(i, i + 1))
                        || Pattern
                        .matches(
                                "^[ㄱ-ㅎ-ㅏ-ㅣ]*$",
                                str.substring(i, i + 1))) {
                    filterStr += str.substring(i, i + 1);
                }
            }
            if(filterStr.isEmpty()) {
            	return null;
            } else {
            	str = filterStr;
            }
        }
        
        // retLength counts accepted chars; once one char does not fit, each later ASCII char is
        // skipped and the next wide char returns, so the result is always a prefix. With budget 3
        // and "a가b": 'a' brings the count to 1, '가' to 3 and still fits, 'b' fails 3 > 3 and is
        // skipped, giving "a가".
        final int strSize = str.length();
        int char_length = 1;
        int byte_length = 0;

		// 0x7F를 넘는 문자는 2바이트로 센다
		for (; char_length <= strSize; char_length++) {
			char c = str.charAt(char_length - 1);
			if (c > 127) {
				byte_length += 2;

				if (byteLength < byte_length) {
					return str.substring(0, retLength);
				}

			} else {
				if (byteLength > byte_length)
					byte_length++;
				else
					continue;
			}
			retLength++;
		}
		
		return str.substring(0, retLength);
    }
	
	/**
	 * Null or empty input returns null, and so does input made only of CR and LF, which are
	 * removed first. Letters, digits, spaces, Hangul syllables and jamo, the chars from ♠ to ♧ and
	 * all other ASCII are kept; any other char becomes a space, and a char outside the Basic
	 * Multilingual Plane is two Java chars, so it becomes two spaces.
	 */
	public static String subStringBytes(String str, int byteLength) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        
        String filterStr = "";
        int retLength = 0;
        String tmp = str.replaceAll("\n|\r", "");
        
        L.i("str = "+tmp+", byteLength = "+byteLength);
        for (int i = 0; i < tmp.length(); i++) {
            if (Pattern.matches("^[a-zA-Z0-9 ]*$", tmp.substring(i, i + 1))) {
                filterStr += tmp.substring(i, i + 1);
            }
            else if (Pattern.matches("^[가-힣ㄱ-ㅎㅏ-ㅣ]*$", tmp.substring(i, i + 1))) {
                filterStr += tmp.substring(i, i + 1);
            }
            else if (Pattern.matches("^[♠-♧]*$", tmp.substring(i, i + 1))) {
                filterStr += tmp.substring(i, i + 1);
            }
            else if (Pattern.matches("^[\\x00-\\x7F]*$", tmp.substring(i, i + 1))) {
            	filterStr += tmp.substring(i, i + 1);
            }
            else {
            	filterStr += " ";
            }        	
        }
        
        L.i("str = "+tmp+",filterStr = "+filterStr);
        
        if(filterStr.isEmpty()) {
        	return null;
        } 
        
        // Same counting as the typed overload; with the budget of 108 used by the packet builders,
        // at most 54 wide chars or 108 ASCII chars are kept.
        final int strSize = filterStr.length();
        int char_length = 1;
        int byte_length = 0;
        
        // 0x7F를 넘는 문자는 2바이트로 센다
        for (; char_length <= strSize; char_length++) {
            char c = filterStr.charAt(char_length - 1);
            
            if(c > 127) {
            	byte_length += 2;
            	
            	if(byteLength < byte_length) {
            		return filterStr.substring(0, retLength);
            	}
            }
            else {
            	if(byteLength > byte_length) {
            		byte_length++;
            	} else {
            		continue;
            	}
            }
            retLength++;
        }
        
        L.i("filterStr.substring(0, retLength) = "+
        		filterStr.substring(0, retLength));
        return filterStr.substring(0, retLength);
    }
	
	
	/**
	 * Each byte is masked to 0 to 255, prefixed with "0" and cut to its last two chars, so 0x0A
	 * gives "0a" and 0xFF gives "ff", all lowercase.
	 */
	public static String ByteArrayToHexString(byte[] bytes){ 
	    if(bytes == null || bytes.length == 0) {	
	    	return null;
	    }
	    
	    int i; 
	    StringBuffer sb = new StringBuffer(bytes.length * 2); 
	    String sTmp; 

	    for(i=0; i<bytes.length; i++) { 
	       sTmp = "0"+Integer.toHexString(0xff & bytes[i]); 
	       sb.append(sTmp.substring(sTmp.length()-2)); 
	    } 
	    return sb.toString(); 
	} 
	
	public static byte[] getComposeSnsPacket(String user, String msg) throws UnsupportedEncodingException {
    	msg = subStringBytes(msg, 108);
    	ByteBuffer snsPacket;
    	// A null result from subStringBytes becomes an empty message, so the packet still carries
    	// the name and ':'.
    	msg = ":"+(msg == null ? "" : msg);
    	byte[] buffer = msg.getBytes("ksc5601");
    	
    	byte[] name = user.getBytes("ksc5601");
    	
    	// Names longer than 24 encoded bytes keep only their first 24; shorter names are copied
    	// whole with no padding, so ':' follows the last name byte directly.
    	if(name.length > 24) {
    		final int NAME_BUFFER_SIZE = 24;
    		ByteBuffer nameBuffer = ByteBuffer.allocate(NAME_BUFFER_SIZE);
    		nameBuffer.put(Arrays.copyOfRange(name, 0, 24));
    		
    		snsPacket = ByteBuffer.allocate(nameBuffer.capacity() + buffer.length);
    		
    		snsPacket.put(nameBuffer.array());
    		
    	} else {
    		ByteBuffer nameBuffer = ByteBuffer.allocate(name.length);
    		nameBuffer.put(name);
    		
    		snsPacket = ByteBuffer.allocate(nameBuffer.capacity() + buffer.length);
    		
    		snsPacket.put(nameBuffer.array());
    	}
    	
    	
    	// The buffer was sized to exactly name plus message, so array() holds the name, then the
    	// message, with no spare bytes.
    	snsPacket.put(buffer, 0, buffer.length);
    	
    	return snsPacket.array();
    }
	
	public static byte[] getComposeMessagePacket(String name, String msg) throws UnsupportedEncodingException {
    	msg = subStringBytes(msg, 108);
    	L.i("filter msg = "+msg);
    	
    	//[0~23]=이름,[24~n]=메시지
    	final int NAME_PACKET_BUFFER_SIZE = 24;
    	// allocate zero-fills, so a shorter name is padded with zeros and array() returns all 24
    	// bytes; a 3-byte name fills bytes 0 to 2 and zeros fill 3 to 23.
    	ByteBuffer namePacket = ByteBuffer.allocate(NAME_PACKET_BUFFER_SIZE);
    	byte[] nameBuffer = name.getBytes("ksc5601");
    		
    	L.e("sender length = "+nameBuffer.length);
    	if(nameBuffer.length > NAME_PACKET_BUFFER_SIZE) {
    		
    		namePacket.put(Arrays.copyOfRange(nameBuffer, 0, NAME_PACKET_BUFFER_SIZE));
    	} else {
    		namePacket.put(nameBuffer);
    	}
    	
    	// No ':' is added here; a null message adds no bytes, leaving a packet of exactly 24
    	// bytes.
    	byte[] msgBuffer = (msg == null ? "" : msg).getBytes("ksc5601");
    	
    	ByteBuffer totalPacket = ByteBuffer.allocate(namePacket.capacity() + msgBuffer.length);
    	
    	totalPacket.put(namePacket.array());
    	totalPacket.put(msgBuffer, 0, msgBuffer.length);
    	
    	byte[] packetArray = totalPacket.array();
    	
    	L.e(Arrays.toString(packetArray));
    	L.e(Converter.ByteArrayToHexString(packetArray));

    	return packetArray; 
	}
	
}
