/*
 * Converts minute offsets into the band's signed quarter-hour codes for the time zone and daylight
 * saving. UrbanModeManager.setTimeOffSet computes both offsets in minutes from the default
 * TimeZone, passes them through these two static methods and sends the results. Only the listed
 * offsets map to a code; each method has its own fallback for any other value.
 */
package com.alronor.wearable.band.sdk.core;

abstract class Time {
	
	/**
	 * method name : getTimeZone
	 *
	 */
	 public static int getTimeZone(int offset){
	    // Starts at 0 so that the default branch yields exactly -128.
	    int time_zone = 0;
	    // 분 단위 UTC 오프셋을 15분 단위 값으로 변환, 음수는 바이트 값으로 표현
	    switch (offset) {
	    
	    // (byte) 0xD0 is -48, which equals -720 / 15, so negative entries carry the same signed
	    // quarter-hour count as positive ones, like 540 / 15 = 0x24.
	    case -720: time_zone = (byte) 0xD0; break; //-12
	    case -660: time_zone = (byte) 0xD4; break; //-11
	    case -600: time_zone = (byte) 0xD8; break; //-10
	    case -570: time_zone = (byte) 0xDA; break; //-09:30
	    case -540: time_zone = (byte) 0xDC; break; //-09
	    case -480: time_zone = (byte) 0xE0; break; //-08
	    case -420: time_zone = (byte) 0xE4; break; //-07
	    case -360: time_zone = (byte) 0xE8; break; //-06
	    case -300: time_zone = (byte) 0xEC; break; //-05
	    case -270: time_zone = (byte) 0xEE; break; //-04:30
	    case -240: time_zone = (byte) 0xF0; break; //-04
	    case -210: time_zone = (byte) 0xF2; break; //-03:30
	    case -180: time_zone = (byte) 0xF4; break; //-03
	    case -150: time_zone = (byte) 0xF6; break; //-02:30
	    case -120: time_zone = (byte) 0xF8; break; //-02
	    case -60: time_zone = (byte) 0xFC; break; //-01
	    case 0: time_zone = 0x00; break; //00
	    case 60: time_zone = 0x04; break; //+01
	    case 120: time_zone = 0x08; break; //+02
	    case 180: time_zone = 0x0C; break; //+03
	    case 210: time_zone = 0x0E; break; //+03:30
	    case 240: time_zone = 0x10; break; //+04
	    case 270: time_zone = 0x12; break; //+04:30
	    case 300: time_zone = 0x14; break; //+05
	    case 330: time_zone = 0x16; break; //+05:30
	    case 345: time_zone = 0x17; break; //+05:45
	    case 360: time_zone = 0x18; break; //+06:00
	    case 390: time_zone = 0x1A; break; //+06:30
	    case 420: time_zone = 0x1C; break; //+07:00
	    case 480: time_zone = 0x20; break; //+08:00
	    case 525: time_zone = 0x23; break; //+08:45
	    case 540: time_zone = 0x24; break; //+09:00
	    case 570: time_zone = 0x26; break; //+09:30
	    case 600: time_zone = 0x28; break; //+10:00
	    case 630: time_zone = 0x2A; break; //+10:30
	    case 660: time_zone = 0x2C; break; //+11:00
	    case 690: time_zone = 0x2E; break; //+11:30
	    case 720: time_zone = 0x30; break; //+12:00
	    case 765: time_zone = 0x33; break; //+12:45
	    case 780: time_zone = 0x34; break; //+13:00
	    case 825: time_zone = 0x37; break; //+13:45
	    case 840: time_zone = 0x38; break; //+14:00
	    // Any unlisted offset, such as -45 or 100, returns -128, a value no listed entry uses.
	    default: time_zone -= 128; break;
	  }
	  return time_zone;
	}
	
	/**
	 * method name : getDstOffSet
	 *
	 */
	public static int getDstOffSet(int offset){
	    // 분 단위 DST 오프셋을 밴드 값으로 변환, 알 수 없는 값은 0xFF
	  int value = 0xFF;
	    // Known values are also minutes divided by 15, e.g. 60 gives 4; the 0xFF fallback stays
	    // the positive int 255 rather than a negative code as in getTimeZone.
	    switch(offset){
	    case 0: value = 0x00; break; //00
	    case 30: value = 0x02; break; //+30
	    case 60: value = 0x04; break; //+60
	    case 120: value = 0x08; break; //+120
	    default: value = 0xFF;
	  }
	  return value; 
	}
	
}
