/*
 * Turns each band setting or query into a command byte plus a payload array, builds the packet
 * with makePacket, queues it with sendRequest, and passes the band's answer on to the caller's
 * OnCompleteListener. Many setters first compare the band's level with PWB_600's. Bands at or
 * above it get the shared command 0x30 with a leading sub-command byte, and older bands get a
 * separate command byte per setting carrying the same values. A second group always sends 0xEE
 * with a leading sub-command, and most of those callbacks remove the SHP request listener from the
 * listener manager. Every SDKRequest callback calls checkRetry on the band request thread, when
 * the SDK manager is present, before the caller is told; the branching methods write the inherited
 * command field just before sendRequest reads it.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandSettingListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandSettings;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.item.AlarmItem;
import com.alronor.wearable.band.sdk.core.item.BandLanguage;
import com.alronor.wearable.band.sdk.core.item.ExerciseDiplaySettingItem;
import com.alronor.wearable.band.sdk.core.item.FitnessActive;
import com.alronor.wearable.band.sdk.core.item.UnitItem;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements BandSettings on top of BaseBandManager's makePacket and sendRequest helpers. The only
 * field it declares is userProfile; the command, alarmCount and alarmPos values used below are
 * inherited.
 */
class SettingManager extends BaseBandManager implements BandSettings {
	
	/**
	 * Written only by setUserProfileChanged, before the band answers, so it holds the latest
	 * profile handed in whether or not the band accepted it. It is null until the first such call.
	 */
	public UserProfile userProfile;
	

	/**
	 * Passes both arguments to BaseBandManager, which supplies the sdkManager used throughout for
	 * the band generation, request thread and listener manager.
	 */
	public SettingManager(Context context, PWB_SDKManager sdkManager) {
		super(context, sdkManager);
	}
	
	/**
	 * Returns the stored field as it is, without asking the band.
	 */
	public UserProfile getUserProfile() {
		return userProfile;
	}
	
	/**
	 * A band whose level() is at or above PWB_600's gets command 0x30 with sub-command 0x03 ahead
	 * of the language, and an older band gets command 0x54 with the language alone. The choice
	 * goes into the inherited command field, which must be set before the makePacket and
	 * sendRequest calls that read it.
	 */
	@Override
	public void setBandLanguageSetting(BandLanguage language, final OnCompleteListener callback) {

		L.d();
		
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			command=(byte)0x30;
			obj = new Object[]{ (byte)0x03, language };
		}			
		else
		{	
			command=(byte)0x54;
			obj = new Object[]{ language };
		}
		
		// If makePacket or sendRequest throws, the empty catch drops the exception and callback is
		// never invoked, so a caller waiting on it gets no answer; the other try blocks in this
		// class behave the same way.
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					// checkRetry runs before the caller hears the result and is skipped when the
					// SDK manager is gone. The result code and object are handed on unchanged.
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same two-way split as the language setter: sub-command 0x04 under command 0x30 on
	 * newer bands, command 0x56 on older ones. The UnitItem object itself goes into the array for
	 * makePacket to encode.
	 */
	@Override
	public void setBandUnitSetting(UnitItem item, final OnCompleteListener callback) {
		
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			command=(byte)0x30;
			obj = new Object[]{ (byte)0x04, item };
		}
		else
		{
			command=(byte)0x56;
			obj = new Object[]{ item };
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}



	/**
	 * Sends command 0x6E with the step on every band generation, with no level test and no
	 * sub-command byte. The result and packet pass through one-element arrays written inside the
	 * anonymous callback, then reach the caller exactly as received.
	 */
	@Override
	public void setUrbanStepIntervalSetting(int step, OnCompleteListener callback) {
		L.d("setUrbanStepIntervalSetting");
		final boolean[] done = new boolean[] { false };
		final int[] resultCode = new int[1];
		final Object[] reply = new Object[1];
		Object[] obj = new Object[] { step };
		try {
			sendRequest((byte) 0x6E, makePacket((byte) 0x6E, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object packet) {
					done[0] = true;
					resultCode[0] = result;
					reply[0] = packet;

					if (getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(resultCode[0], reply[0]);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses command 0x90 on every generation. Besides checkRetry, this callback removes the content
	 * request listener, a step that no other method in this class takes.
	 */
	@Override
	public void setCustomContent(int displayTime, boolean isVibrate, boolean isStorageType, byte[] customContent, OnCompleteListener callback) {
		L.d("setCustomContent");
		final boolean[] done = new boolean[] { false };
		final int[] resultCode = new int[1];
		final Object[] reply = new Object[1];
		// The payload order is displayTime, isVibrate, isStorageType, then the content bytes.
		Object[] obj = new Object[] { displayTime, isVibrate, isStorageType, customContent };
		try {
			sendRequest((byte) 0x90, makePacket((byte) 0x90, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object packet) {
					done[0] = true;
					resultCode[0] = result;
					reply[0] = packet;

					if (getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
						getSdkManager().getListenerManager().removeContentRequestListner();
					}
					if (callback != null) {
						callback.onResult(resultCode[0], reply[0]);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	/**
	 * The four values go in the order startHour, startMin, endHour, endMin, behind sub-command
	 * 0x0a on newer bands and under command 0x5C on older ones. Nothing checks their range here,
	 * so any int reaches makePacket.
	 */
	@Override
	public void setSleepTimeSetting(int startHour, int startMin, int endHour, int endMin, OnCompleteListener callback) {


		L.d();
		
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x0a, startHour, startMin, endHour, endMin };
		}		
		else
		{	
			command=(byte)0x5C;
			obj = new Object[]{startHour, startMin, endHour, endMin };
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Delegates to the listener manager and skips the call if that manager is null;
	 * getSdkManager() itself is used without a null test.
	 */
	@Override
	public void registerBandSettingListener(BandSettingListener listener) {
		if(getSdkManager().getListenerManager() != null) {
			getSdkManager().getListenerManager().registerBandSettingListener(listener);
		}
	}
	
	
	/**
	 * Takes no listener argument, so the listener manager decides what gets cleared.
	 */
	@Override
	public void unRegisterBandSettingListener() {
		if(getSdkManager().getListenerManager() != null) {
			getSdkManager().getListenerManager().unRegisterBandSettingListener();
		}
	}




	/**
	 * profile.toString() runs in the log call first, so a null profile throws before anything is
	 * stored or sent. The profile is handed to the SDK manager and stored in userProfile before
	 * the request goes out, so both already hold it when the band's answer arrives, success or
	 * failure. Newer bands get sub-command 0x02 under 0x30, and older ones get command 0x52.
	 */
	@Override
	public void setUserProfileChanged(UserProfile profile, final OnCompleteListener callback) {
		L.d("setUserProfileChanged : " + profile.toString());
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x02,profile};
		}		
		else
		{	
			command=(byte)0x52;
			obj = new Object[]{profile};
		}
		
		if(sdkManager != null) {
			sdkManager.setUserProfile(profile);
		}
		userProfile = profile;
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends 0xEE with sub-command 0x40 and the time on every generation. As in most 0xEE requests
	 * here, the callback removes the SHP request listener first, then calls checkRetry, then tells
	 * the caller.
	 */
	@Override
	public void setEnterTime(int time, final OnCompleteListener callback) {
		L.d("setEnterTime");
		Object[] obj ={(byte)0x40,time};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						L.i(":::::::::::::::::::::여기서 SHP 리스너 삭제..");
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Carries no value of its own. Newer bands get only sub-command 0x01 under 0x30, while older
	 * ones get command 0x50 with a one-element array holding null, the same shape
	 * getFirmwareVersion sends to older bands.
	 */
	@Override
	public void setRTC(final OnCompleteListener callback) {
		
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x01};
		}		
		else
		{	
			command=(byte)0x50;
			obj = new Object[1];
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sends sub-command 0x07 under 0x30 on newer bands and command 0x66 on older ones. The time
	 * passes through as an int with no range check.
	 */
	@Override
	public void setUrbanPPGInterval(int time, final OnCompleteListener callback) {
		L.d("setUrbanPPGInterval");
		
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{			
			command=(byte)0x30;
			obj = new Object[]{(byte)0x07,time};
		}		
		else
		{	
			command=(byte)0x66;
			obj = new Object[]{ time };
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	
	/**
	 * Sends 0xEE with sub-command 0x36 and the mode, and getHomeScreenMode reads the mode back
	 * with sub-command 0x3C. There is no level test, so older bands receive the same packet.
	 */
	@Override
	public void setHomeScreenMode(int mode, final OnCompleteListener callback) {
		L.d("setHomeScreenMode");
		Object[] obj =new Object[] {(byte) 0x36, mode};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	
	/**
	 * A query carrying only sub-command 0x14. The band's answer comes back as the callback object
	 * and is not parsed here.
	 */
	@Override
	public void getExStableHeartRate(final OnCompleteListener callback) {
		L.d("getExStableHeartRate");
		Object[] obj =new Object[] {(byte) 0x14};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sub-command 0x37 writes the timeout and getScreenTimeOut reads it back with 0x3D; the int is
	 * not checked here.
	 */
	@Override
	public void setScreenTimeOut(int time, final OnCompleteListener callback) {
		L.d("setScreenTimeOut");
		Object[] obj =new Object[] {(byte) 0x37, time};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sends only the sub-command, and whatever the band returns is forwarded as the callback
	 * object without decoding.
	 */
	@Override
	public void getScreenTimeOut(final OnCompleteListener callback) {
		L.d("getScreenTimeOut");
		Object[] obj =new Object[] {(byte) 0x3D};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sub-command 0x38 writes the level, and getBackLightLevel reads it back with 0x3A.
	 */
	@Override
	public void setBackLightLevel(int level, final OnCompleteListener callback) {
		L.d("setBackLightLevel");
		Object[] obj =new Object[] {(byte) 0x38, level};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * The reply object goes to the caller as received; this method does no conversion.
	 */
	@Override
	public void getBackLightLevel(final OnCompleteListener callback) {
		L.d("getBackLightLevel");
		Object[] obj =new Object[] {(byte) 0x3A};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sub-command 0x3B reads the value that setVibratorStrength writes with 0x39.
	 */
	@Override
	public void getVibratorStrength(final OnCompleteListener callback) {
		L.d("getVibratorStrength");
		Object[] obj =new Object[] {(byte) 0x3B};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sends the strength unchecked after sub-command 0x39 on every generation.
	 */
	@Override
	public void setVibratorStrength(int strength, final OnCompleteListener callback) {
		L.d("setVibratorStrength");
		Object[] obj =new Object[] {(byte) 0x39, strength};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * A query-only sub-command, 0x53; this class has no matching setter.
	 */
	@Override
	public void getEcoMode(final OnCompleteListener callback) {
		L.d("getEcoMode");
		Object[] obj =new Object[] {(byte) 0x53};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * The FitnessActive object follows sub-command 0x34 for makePacket to encode, and
	 * getFitnessActive reads it back with 0x35.
	 */
	@Override
	public void setFitnessActive(FitnessActive fitnessActive, final OnCompleteListener callback) {
		L.d("setFitnessActive");
		Object[] obj =new Object[] {(byte) 0x34, fitnessActive};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sends sub-command 0x35 alone, and the band's reply is passed on without being turned back
	 * into a FitnessActive here.
	 */
	@Override
	public void getFitnessActive(final OnCompleteListener callback) {
		L.d("getFitnessActive");
		Object[] obj =new Object[] {(byte) 0x35};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}




	/**
	 * Sends sub-command 0x33 with the int value on every generation, and cleans up the same way as
	 * the other 0xEE requests.
	 */
	@Override
	public void setBandDisplayOrientation(int value, final OnCompleteListener callback) {
		L.d("setBandDisplayOrientation");
		Object[] obj =new Object[] {(byte) 0x33, value};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Bands at or above PWB_600's level are turned away with result 25 and nothing is sent; a null
	 * or empty list returns result 1. The checks run in that order, so a newer band gets 25 even
	 * for an empty list. The payload is sub-command 0x05, the whole list and its size; three items
	 * give {0x05, list, 3}.
	 */
	@Override
	public void setAlarmEattingTime(ArrayList<AlarmItem> list, final OnCompleteListener callback) {
		L.d("setAlarmEattingTime");
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			callback.onResult(25, null);
			return ;
		}		
		
		if(list == null || list.size() == 0) {
			 callback.onResult(1, null);
			 return ;
		}
		
		
		// Only logs each item's fields; no item is changed or validated.
		for(AlarmItem mAlarmItem : list) {
			L.d("index = " + mAlarmItem.getAlarmNum() + ", isOn = " + mAlarmItem.getAlarmEnable() + ", hour = " + mAlarmItem.getAlarmTime() + ", days = " + mAlarmItem.getMon() + ", " + mAlarmItem.getTue() + ", " + mAlarmItem.getWed() + ", " + mAlarmItem.getThu() + ", " + mAlarmItem.getFri() + ". " + mAlarmItem.getSat() + ", " + mAlarmItem.getSun());
		}
		
		Object[] obj =new Object[] {(byte) 0x05, list, list.size()};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e("::: size = " + alarmCount + ", alarmPos = " + alarmPos + ", result = " + result);
					// The three alarm-list setters also call removeSyncData here, between removing
					// the SHP listener and calling checkRetry. The logged alarmCount and alarmPos
					// are inherited fields.
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().removeSyncData();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads one alarm by number using sub-command 0x30 inside an 0xEE packet, which is not the
	 * same as command 0x30. Newer bands get result 25 at once, as in the matching setter.
	 */
	@Override
	public void getAlarmEattingTime(int alarmNum, final OnCompleteListener callback) {
		L.d("getAlarmEattingTime");
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			callback.onResult(25, null);
			return ;
		}		

		Object[] obj = new Object[] { (byte) 0x30, alarmNum };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	/**
	 * Uses the same checks, order and payload layout as the eating alarm setter, with sub-command
	 * 0x07.
	 */
	@Override
	public void setAlarmMedicineTime(ArrayList<AlarmItem> list, final OnCompleteListener callback) {
		L.d("setAlarmMedicineTime");
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			callback.onResult(25, null);
			return ;
		}		
		
		if(list == null || list.size() == 0) {
			callback.onResult(1, null);
			return ;
		}
		
		// Only this setter stores the list size in the inherited alarmCount, which the callbacks
		// of all three list setters log along with alarmPos.
		alarmCount = list.size();
		L.e("alarm size = " + alarmCount);
		
		for(AlarmItem mAlarmItem : list) {
			L.d("index = " + mAlarmItem.getAlarmNum() + ", isOn = " + mAlarmItem.getAlarmEnable() + ", hour = " + mAlarmItem.getAlarmTime() + ", days = " + mAlarmItem.getMon() + ", " + mAlarmItem.getTue() + ", " + mAlarmItem.getWed() + ", " + mAlarmItem.getThu() + ", " + mAlarmItem.getFri() + ". " + mAlarmItem.getSat() + ", " + mAlarmItem.getSun());
		}
		
		Object[] obj =new Object[] {(byte) 0x07, list, list.size()};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e("::: size = " + alarmCount + ", alarmPos = " + alarmPos + ", result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().removeSyncData();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike getAlarmEattingTime there is no level test, so every band gets sub-command 0x32 with
	 * the alarm number.
	 */
	@Override
	public void getAlarmMedicineTime(int alarmNum, final OnCompleteListener callback) {
		L.d("getAlarmMedicineTime");
		Object[] obj =new Object[] {(byte) 0x32, alarmNum};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if(getSdkManager() != null) {
						L.i(":::::::::::::::::::::여기서 SHP 리스너 삭제..");
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Has no level test, so newer bands are also sent sub-command 0x06 with the list and its size.
	 * Only a null or empty list is refused, with result 1.
	 */
	@Override
	public void setAlarmExerciseTime(ArrayList<AlarmItem> list, final OnCompleteListener callback) {
		L.d("setAlarmExerciseTime");
		if(list == null || list.size() == 0) {
			 callback.onResult(1, null);
			 return ;
		}
		Object[] obj =new Object[] {(byte) 0x06, list, list.size()};
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.e("::: size = " + alarmCount + ", alarmPos = " + alarmPos + ", result = " + result);
					if(getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().removeSyncData();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends sub-command 0x31 with the alarm number on every generation and forwards the reply
	 * unparsed.
	 */
	@Override
	public void getAlarmExerciseInfo(int alarmNum, final OnCompleteListener callback) {
		L.d("getAlarmExerciseInfo");
		Object[] obj = new Object[] { (byte) 0x31, alarmNum };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends sub-command 0x3E alone, and the reply is passed through as it is.
	 */
	@Override
	public void getPPGInterval(final OnCompleteListener callback) {
		L.d("getPPGInterval");
		Object[] obj = new Object[] { (byte) 0x3E };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends sub-command 0x3C alone to read back what setHomeScreenMode wrote with 0x36.
	 */
	@Override
	public void getHomeScreenMode(final OnCompleteListener callback) {
		L.d("getHomeScreenMode");
		Object[] obj = new Object[] { (byte) 0x3C };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	/**
	 * Only bands at or above PWB_600's level are asked, with sub-command 0x1A, and older ones get
	 * result 1 at once. This 0xEE callback leaves the SHP request listener in place and only calls
	 * checkRetry. There is no try block, so an exception from makePacket or sendRequest reaches
	 * the caller.
	 */
	@Override
	public void getFitnessSensorInfo(final OnCompleteListener callback) {
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0xEE;
			Object[] obj = new Object[] { (byte) 0x1A };		
			
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		}
		else
		{
			callback.onResult(1, null);
		}
	}

	/**
	 * Here 0x03 is a sub-command of 0xEE and is unrelated to the 0x03 language sub-command under
	 * 0x30.
	 */
	@Override
	public void setSleepStartTime(final int time, final OnCompleteListener callback) {
		L.d("setSleepStartTime");
		final Object[] obj = { (byte) 0x03, time };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends 0x04 under 0xEE, the end-time counterpart of setSleepStartTime. Both take one int and
	 * have no level-dependent form.
	 */
	@Override
	public void setSleepEndTime(int time, final OnCompleteListener callback) {
		L.d("setSleepEndTime");
		final Object[] obj = { (byte) 0x04, time };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Switching on and off use separate sub-commands, 0x1E and 0x1F, and neither carries a value.
	 */
	@Override
	public void setDoNotDisturbAlarmSettingOn(final OnCompleteListener callback) {
		L.d("setDoNotDisturbAlarmSettingOn");
		Object[] obj = new Object[] { (byte) 0x1E };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends sub-command 0x1F with no value, the counterpart of setDoNotDisturbAlarmSettingOn's
	 * 0x1E.
	 */
	@Override
	public void setDoNotDisturbAlarmSettingOff(final OnCompleteListener callback) {
		L.d("setDoNotDisturbAlarmSettingOff");
		Object[] obj = new Object[] { (byte) 0x1F };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends sub-command 0x08 with the mode on every generation.
	 */
	@Override
	public void setAlarmDoNotDisturb(int mode, final OnCompleteListener callback) {
		L.d("setAlarmDoNotDisturbTime");
		final Object[] reply = new Object[1];
		// reply only carries the answer through to the caller.
		Object[] obj = new Object[] { (byte) 0x08, mode };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					reply[0] = object;
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
							callback.onResult(result, reply[0]);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * The array always has one slot. Newer bands get it filled with sub-command 0x05 under 0x30,
	 * while older ones use command 0x58 and leave the slot null. The version arrives as the
	 * callback object and is logged through its string form before being passed on.
	 */
	@Override
	public void getFirmwareVersion(final OnCompleteListener callback) {
		L.d();
		Object[] obj = new Object[1];
		
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj[0] = (byte)0x05;
		}		
		else
		{	
			command=(byte)0x58;
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.d("version : " + object);
					if (getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * The callback is registered with the listener manager before the send, so that manager holds
	 * it from before the request is queued. Command 0x94 carries the whole image as one array
	 * element, and the last argument is 3000 where the other requests here pass 1000. On the
	 * answer, both firmware listeners are removed and the updating flag is set false before the
	 * callback runs.
	 */
	@Override
	public void setBandFirmwareUpdate(byte[] fwData, final OnCompleteListener callback) {
		L.d("setBandFirmwareUpdate");
		final boolean[] done = new boolean[]{false};
		final int[] resultCode = new int[1];
		final Object[] reply = new Object[1];
		Object[] obj = new Object[]{fwData};
		
		if (getSdkManager().getListenerManager() != null) {
			getSdkManager().getListenerManager().setBandFirmwareOnCompleteListener(callback);
		}
		
		try {
			sendRequest((byte) 0x94, makePacket((byte) 0x94, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object packet) {
					done[0] = true;
					resultCode[0] = result;
					reply[0] = packet;

					if (getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
						getSdkManager().getListenerManager().removeBandFirmwareUpdateListener();
						getSdkManager().getListenerManager().removeBandFirmwareOnCompleteListener();
						getSdkManager().setFirmWareUpdating(false);
					}
					if (callback != null) {
						callback.onResult(resultCode[0], reply[0]);
					}
				}
			}, 3, 3000);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Hands the file path and callback to the Bluetooth LE manager's startOta, and no packet goes
	 * through sendRequest. With no LE manager nothing happens and callback is never called.
	 */
	@Override
	public void setBandFirmwareUpdate(String filePath, final OnCompleteListener callback) {
		L.d("setBandFirmwareUpdate");

		WbBluetoothLeManager bluetoothLeManager = getBluetoothLeManager();
		if (bluetoothLeManager != null) {
			bluetoothLeManager.startOta(filePath, callback);
		}
	}

	/**
	 * Sends sub-command 0x01 under 0xEE with no value, and passes the reply object through
	 * reply[0] to the caller.
	 */
	@Override
	public void setBandInit(final OnCompleteListener callback) {
		L.d("setBandInit");
		final Object[] reply = new Object[1];
		Object[] obj = new Object[] { (byte) 0x01 };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					reply[0] = object;
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						if(sdkManager.getBandUUID() == BandUUID.PWB_600){
							callback.onResult(result, reply[0]);
						}
						else
						{
							callback.onResult(result, reply[0]);
						}
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts 1 to 12 bytes; an empty array or one of 13 or more bytes gets result 1 without
	 * sending. name.length is read in the log first, so a null array throws. The exchange takes
	 * two requests: sub-command 0x02 with the raw bytes, then, only on success, 0x0D with the
	 * re-encoded name.
	 */
	@Override
	public void setBandNameChange(byte[] name, final OnCompleteListener callback) {

		L.d("setBandNameChange name.length= " + name.length);
		if (name.length == 0 || name.length > 12) {
			callback.onResult(1, null);
			return;
		}
		// Holds the first request's reply so that the nested second callback can still pass it on.
		final Object[] reply = new Object[1];

		Object[] obj = new Object[] { (byte) 0x02, name };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					reply[0] = object;
					L.e(":::result = " + result);
					// A nonzero result ends the exchange at once and the callback gets the first
					// reply. This branch removes the SHP request listener too, as the success
					// path below does before the follow-up send.
					if (result != 0) {
						if (getSdkManager() != null) {
							getSdkManager().getListenerManager().removeSHPRequestListener();
							getSdkManager().getBandRequestThread().checkRetry();
						}
						if (callback != null) {
							callback.onResult(result, reply[0]);
						}
						return;
					}
					// On success the name is sent once more, re-encoded as KSC-5601, with sub-command 0x0D
					String secPacket = null;
					try {
						// The bytes are decoded as UTF-8 before re-encoding. Four Korean syllables
						// take 12 UTF-8 bytes, which passes the length check, and 8 bytes in
						// KSC-5601, so the second packet can be shorter than the first.
						secPacket = new String(name, StandardCharsets.UTF_8);
						L.e("secPacket = " + secPacket);
						// The first request is cleaned up here, before the follow-up request is
						// queued.
						if (getSdkManager() != null) {
							getSdkManager().getListenerManager().removeSHPRequestListener();
							getSdkManager().getBandRequestThread().checkRetry();
						}
						// obj is reused and its sub-command is replaced first. If KSC-5601 is
						// unsupported, the second request still goes out as 0x0D but with the
						// original bytes left in obj[1].
						obj[0] = (byte) 0x0D;
						obj[1] = secPacket.getBytes("KSC-5601");
					} catch (UnsupportedEncodingException e) {
					}

					// This is sent from inside the first callback and outside any try block, so an
					// exception here goes to whatever delivered the first result.
					sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

						@Override
						public void onResult(int result, Object object) {
							L.e(":::result = " + result);
							if (getSdkManager() != null) {
								getSdkManager().getListenerManager().removeSHPRequestListener();
								getSdkManager().getBandRequestThread().checkRetry();
							}
							if (callback != null) {
								// The result code comes from this second request, but the object
								// passed on is the first request's reply, saved in reply[0].
								callback.onResult(result, reply[0]);
							}
						}
					}, 3, 1000);
				}
			}, 3, 1000);
		} catch (Exception e) {
		}

	}

	/**
	 * Sub-command 0x56 inside an 0xEE packet, not to be confused with the older command 0x56 used
	 * by setBandUnitSetting.
	 */
	@Override
	public void setBandStep(int step, final OnCompleteListener callback) {
		L.d("setBandStep");
		Object[] obj = new Object[] { (byte) 0x56, step };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}


	/**
	 * Sends sub-command 0x60 with no value. The same byte is the command setExerciseDisplaySetting
	 * uses, but here it sits inside an 0xEE packet.
	 */
	@Override
	public void setBandReset(final OnCompleteListener callback) {
		L.d("setBandReset");
		Object[] obj = new Object[] { (byte) 0x60 };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Logs the connection state, then sends command 0x60 with the item on every generation. The
	 * callback only calls checkRetry and does no SHP listener cleanup.
	 */
	@Override
	public void setExerciseDisplaySetting(ExerciseDiplaySettingItem item, final OnCompleteListener callback) {
		L.d("" + sdkManager.getConnectionManager().getConnectionState());
		final boolean[] done = new boolean[] { false };
		final int[] resultCode = new int[1];
		final Object[] reply = new Object[1];
		Object[] obj = new Object[] { item };
		try {
			sendRequest((byte) 0x60,  makePacket((byte) 0x60, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object packet) {
					done[0] = true;
					resultCode[0] = result;
					reply[0] = packet;
					if (getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(resultCode[0], reply[0]);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * The boolean goes before the period in both forms: sub-command 0x09 under 0x30 on newer bands
	 * and command 0x6A on older ones.
	 */
	@Override
	public void setSleepAlarmSetting(boolean use, int period, OnCompleteListener callback) {
				
		L.d("setSleepAlarmSetting");
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			command=(byte)0x30;
			obj = new Object[]{(byte)0x09, use,period};
		}		
		else
		{	
			command=(byte)0x6A;
			obj = new Object[]{ use,period};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	


	/**
	 * Sends 0x0D under 0x30 on newer bands and command 0x6C on older ones. The same 0x0D byte is
	 * the name re-send sub-command under 0xEE in setBandNameChange.
	 */
	@Override
	public void setTimeFormatSetting(int timeFormat, OnCompleteListener callback) {
				
		L.d("setTimeFormatSetting");
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x0D, timeFormat};
		}		
		else
		{	
			command=(byte)0x6C;
			obj = new Object[]{timeFormat};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	
	
	
	
	/**
	 * Sends sub-command 0x0c under 0x30 on newer bands or command 0x64 on older ones, carrying
	 * only the boolean.
	 */
	@Override
	public void setTiltSetting(boolean use, OnCompleteListener callback) {
				
		L.d("setTiltSetting");
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x0c, use};
		}		
		else
		{	
			command=(byte)0x64;
			obj = new Object[]{use};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
	
	
	
	
	
	/**
	 * Sends sub-command 0x0B under 0x30 on newer bands or command 0x62 on older ones, carrying
	 * only the boolean.
	 */
	@Override
	public void setBandDisconnectVibration(boolean use, OnCompleteListener callback) {
				
		L.d("setBandDisconnectVibration");
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x0B, use};
		}		
		else
		{	
			command=(byte)0x62;
			obj = new Object[]{use};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Takes a boolean, not an interval. It follows sub-command 0x08 on newer bands or goes under
	 * command 0x5E on older ones.
	 */
	@Override
	public void setExercisePPGInterval(boolean use, OnCompleteListener callback) {
		
		L.d("setExercisePPGInterval");
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{	
			command=(byte)0x30;
			obj = new Object[]{(byte)0x08, use};
		}		
		else
		{	
			command=(byte)0x5E;
			obj = new Object[]{use};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}					
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * The heart rate comes before the on/off flag in both forms, sub-command 0x06 or command 0x5A,
	 * and the rate is not range-checked here.
	 */
	@Override
	public void setWarningHeartRate(int heartRate, boolean use, OnCompleteListener callback) {
		
		L.d();
		Object[] obj ;
		
		if(sdkManager.getBandUUID().level()>=BandUUID.PWB_600.level())
		{
			command=(byte)0x30;
			obj = new Object[]{(byte)0x06, heartRate, use};
		}
		else
		{
			command=(byte)0x5A;
			obj = new Object[]{heartRate, use};
		}
		
		try {
			sendRequest(command, makePacket(command, obj), new SDKRequest() {
				
				@Override
				public void onResult(int result, Object object) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if(callback != null ) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Refuses with result 1, without sending, when info is null, empty, or shorter than 32 bytes
	 * once encoded as KSC-5601, and also when that charset is unsupported. Thirty-two ASCII
	 * letters give 32 bytes and are sent, while ten Korean syllables give 20 and are refused. The
	 * leading byte 0x20 is 32, and the payload holds the String itself, not its encoded bytes.
	 */
	@Override
	public void writeNFCInfo(String info, final OnCompleteListener callback) {
		L.d("writeNFCInfo");
		Byte size = (byte) 0x20;

		L.e(":::::::::info  = " + info);
		try {
			if (TextUtils.isEmpty(info) || info.getBytes("KSC-5601").length < 32) {
				callback.onResult(1, null);
				return ;
			}
		} catch (UnsupportedEncodingException e) {
			callback.onResult(1, null);
			return ;
		}
		Object[] obj = new Object[] { size, info };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends sub-command 0x22 and, unlike the other queries, replaces the reply object. A non-null
	 * reply is cast to byte[] and split into five KSC-5601 strings over bytes 0 to 5, 5 to 10, 10
	 * to 15, 15 to 24 and 24 to 32; any bytes past 32 are ignored. A null reply gives the callback
	 * a null array.
	 */
	@Override
	public void readNFCInfo(final OnCompleteListener callback) {
		L.d("readNFCInfo");
		Object[] obj = new Object[] { (byte) 0x22 };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					L.e(":::result = " + result + ", object = " + object);
					// If KSC-5601 is unsupported the array is still sent on, with any fields not
					// yet decoded left null.
					String[] nfcArray = null;
					if (object != null) {
						byte[] recvPacket = (byte[]) object;
						nfcArray = new String[5];
						try {
							nfcArray[0] = new String(Arrays.copyOfRange(recvPacket, 0, 5), "KSC-5601");
							nfcArray[1] = new String(Arrays.copyOfRange(recvPacket, 5, 10), "KSC-5601");
							nfcArray[2] = new String(Arrays.copyOfRange(recvPacket, 10, 15), "KSC-5601");
							nfcArray[3] = new String(Arrays.copyOfRange(recvPacket, 15, 24), "KSC-5601");
							nfcArray[4] = new String(Arrays.copyOfRange(recvPacket, 24, 32), "KSC-5601");

							L.e(":::nfcArray[0] = " + nfcArray[0]);
							L.e(":::nfcArray[1] = " + nfcArray[1]);
							L.e(":::nfcArray[2] = " + nfcArray[2]);
							L.e(":::nfcArray[3] = " + nfcArray[3]);
							L.e(":::nfcArray[4] = " + nfcArray[4]);

						} catch (UnsupportedEncodingException e) {
						}

					}

					if (callback != null) {
						callback.onResult(result, nfcArray);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * A query with sub-command 0x0C under 0xEE and no value; the status arrives as the raw
	 * callback object.
	 */
	@Override
	public void getWaterLockStatus(final OnCompleteListener callback) {
		L.d("getWaterLockStatus");
		Object[] obj = new Object[] { (byte) 0x0C };
		try {
			sendRequest((byte) 0xEE, makePacket((byte) 0xEE, obj), new SDKRequest() {

				@Override
				public void onResult(int result, Object object) {
					L.e(":::result = " + result);
					if (getSdkManager() != null) {
						getSdkManager().getListenerManager().removeSHPRequestListener();
						getSdkManager().getBandRequestThread().checkRetry();
					}
					if (callback != null) {
						callback.onResult(result, object);
					}
				}
			}, 3, 1000);
		} catch (Exception e) {
		}
	}
	
}
