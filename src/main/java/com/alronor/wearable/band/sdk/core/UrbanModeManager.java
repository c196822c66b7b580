/*
 * Sends urban-mode requests to the band and registers its listeners through the SDK manager.
 * Request methods pick a command, build a DataBuffer with buildRequest and pass it to sendRequest
 * with RESEND_COUNT 3 and TIMEOUT 1000. Bands at or above the PWB_600 level get command 16 plus a
 * sub-command byte as first argument; older bands get a command number of their own. Each request
 * writes the inherited command field before building, so calls share it. Exceptions in the try
 * blocks are dropped and the caller's listener is then never called.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandRealTimeListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanDBListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanListener;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.interfaces.UrbanMode;

import java.util.Date;
import java.util.TimeZone;

class UrbanModeManager extends BaseBandManager implements UrbanMode{
	

	public UrbanModeManager(Context context, PWB_SDKManager sdkManager)  {
		super(context, sdkManager);
	}

	@Override
	public void registerBandUrbanListener(BandUrbanListener listener) {
		L.d("URBAN LISTENER : "+listener);
		// Each listener method here does nothing when getSdkManager() returns null.
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().regiterBandUrbanListener(listener);
		}
	}

	@Override
	public void unRegisterBandUrbanListener() {
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().unRegisterBandUrbanListener();
		}
	}
	
	@Override
	public void registerBandUrbanDBListener(final BandUrbanDBListener listener) {
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().regiterBandUrbanDBListener(listener);
		}
	}
	@Override
	public void unRegisterBandUrbanDBListener() {
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().unRegisterBandUrbanDBListener();
			
		}
		
	}
	
	@Override
	public void registerBandRealTimePPGListener(BandRealTimeListener listener) {
		
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().registerBandRealTimeListener(listener);
		}
	}

	@Override
	public void unRegisterBandRealTimePPGListener() {
		if(getSdkManager() != null) {
			getSdkManager().getListenerManager().unRegisterBandRealTimeListener();
		}
	}
	
	@Override
	public void setRealTimePedoInfo(boolean start) {
		// Command 19 goes straight to the request thread's response method, without sendRequest,
		// resends, timeout or result callback, and the command field is left untouched; any
		// exception is dropped.
		final byte COMMAND = 19; 
		Object[] args = {start};
		
		L.d("setRealTimePedoInfo : "+start);
		
		try {
			if(getSdkManager() != null) {
				getSdkManager().getBandRequestThread().response(buildRequest(COMMAND, args));
			}
		} catch (Exception e) {

		} 
	}

	/**
	 * 밴드의 goal step을 설정한다.
	 * @param goalStep
	 */
	@Override
	public void setUrbanGoalStep(int goalStep, final OnCompleteListener listener) {
		L.d("setUrbanGoalStep");
		
		
		final byte command;
		
		Object[] args = null;
		
		args = new Object[1];
		args[0] = goalStep;
		command = 22;
		
		
		// Command 22 with the goal as one Integer is used for every band level, unlike the varargs
		// overload, which switches to command 16 on PWB_600-level bands.
		this.command = command;
		
		
		try {
    		DataBuffer dataBuffer = buildRequest(command, args);

    		int RESEND_COUNT = 3;
        	int TIMEOUT = 1000;
    		// The callback first calls checkRetry on the request thread, then forwards code and
    		// data unchanged to the listener, which may be null.
    		sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);
		} catch (Exception e) {
			return;
		}
	}	

	@Override
	public void setUrbanGoalStep(final OnCompleteListener listener, int... goalValues) {
		
		L.d("setUrbanGoalStep");
		
		Object[] args = null;
		// goalValues needs two values on PWB_600 and later bands and one otherwise. A shorter array
		// throws outside the try, so the exception reaches the caller.
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			// Sub-command 12 under command 16 carries step and calorie goals; goalValues {8000,
			// 300} gives args {(byte) 12, 8000, 300}.
			int subCommandUpstep = 12;
			
			this.command = 16;
			int goalStep =goalValues[0];
			int goalCalorie = goalValues[1];

			args = new Object[3];
			// Only the sub-command is cast to byte; the goal values stay Integer.
			args[0] = (byte) subCommandUpstep;
			args[1] = goalStep;
			args[2] = goalCalorie;
			
		} 
		else {//600 아래단
			args = new Object[1];
			args[0] = goalValues[0];
			this.command = 22;
		}
		
		try {
    		// command is the field just set in one of the two branches above.
    		DataBuffer dataBuffer = buildRequest(command, args);

    		int RESEND_COUNT = 3;
        	int TIMEOUT = 1000;
    		sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);
		} catch (Exception e) {
			return;
		}	
	}	
	
	/**
	 * 밴드에 시간대 오프셋을 설정한다.
	 */	
	@Override
	public void setTimeOffSet() {
		
		TimeZone tz = TimeZone.getDefault();
		Date nowDate = new Date();
		
		final int minute_a = 60;
		final int millisecond_a = 1000;
		
		// TimeZone.getOffset gives milliseconds at this instant, including any daylight saving
		// then in effect; dividing by 1000 and 60 gives minutes, so 32,400,000 for +09:00 becomes
		// 540, which Time.getTimeZone turns into 0x24.
		int offset = tz.getOffset(nowDate.getTime())/millisecond_a/minute_a; //기본 UTC offset

		int dstOffset = 0; //dst offset 
		// Only during daylight time is a DST amount set: getDSTSavings of 3,600,000 becomes 60 and
		// then 0x04; otherwise 0 maps to 0x00.
		if(tz.inDaylightTime(new Date()) == true) {
			dstOffset = tz.getDSTSavings()/millisecond_a/minute_a;
		}

		int settedOffset = Time.getTimeZone(offset);
		int dstOffSet = Time.getDstOffSet(dstOffset);
		
		Object[] args = null;
		L.e("uuid.level()  = "+sdkManager.getBandUUID().level());
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;
			args = new Object[3];
			
			// Sub-command 33 is cast to byte while both offset codes stay Integer; older bands
			// take the two codes alone under command 29.
			int time_offSet = 33;
			
			args[0] = (byte)time_offSet;
			args[1] = settedOffset;
			args[2] = dstOffSet;
		}
		
		else { // 600아래단 
			this.command = 29;
			args = new Object[2];
			
			args[0] = settedOffset;
			args[1] = dstOffSet;
		}
		
		try {
			DataBuffer dataBuffer = buildRequest(command, args);
			
			// This callback only calls checkRetry; the method takes no listener, so the caller is
			// not told the result.
			sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
				}
				
			}, 3, 1000);
		} catch (Exception e) {
			return;
		}	
	}


	@Override
	public void getUrbanInfo(final OnCompleteListener listener) {
		L.d("getUrbanInfo, uuid = "+sdkManager.getBandUUID());
		
		// args always has one slot; on older bands it keeps a null element, as no sub-command is
		// set.
		Object[] args = new Object[1];
		
		
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;
		
			/* 600 second command */
			byte secondCMD = 10;
			args[0] = secondCMD; 
		}
		else { // 600아래단 - 400
			this.command = 26;
		}
		
		try {
			DataBuffer dataBuffer = buildRequest(command, args);

			int RESEND_COUNT = 3;
			int TIMEOUT = 1000;
			sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);		
		} catch (Exception e) {
			return;
		}	
	}

	@Override
	public void getUrbanInfoSync(final OnCompleteListener listener) {
		Object[] args = new Object[1];

		
		// Sync requests pair sub-commands with older commands as 16/32 here, 18/36 for PPG and
		// 20/40 for sleep; each callback also removes its own sync-request listener before
		// forwarding.
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;
		
			/* 600 second command */
			byte secondCMD = 16;
			args[0] = secondCMD; 
		}
		else { // 600아래단 - 400 pebble
			this.command = 32;
		}


		try {
			DataBuffer dataBuffer = buildRequest(command, args);
			
			final int RESEND_COUNT = 3;
			final int TIMEOUT = 1000;
			sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
						// Removal runs before the caller's listener and only when getSdkManager()
						// is not null.
						getSdkManager().getListenerManager().removeUrbanSyncRequestListener();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);		
		} catch (Exception e) {
			return;
		}	
	}
	
	@Override
	public void getUrbanPPGInfoSync(final OnCompleteListener listener) {
		L.d("getUrbanPPGInfoSync");
		
		Object[] args = new Object[1];
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;
			
			/* 600 second command */
			byte secondCMD = 18;
			args[0] = secondCMD; 
		}else { // 600아래단 - 400
			this.command = 36;
		}

		try {
    		DataBuffer dataBuffer = buildRequest(command, args);
    		final int RESEND_COUNT = 3;
        	final int TIMEOUT = 1000;
    		sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d();
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
						getSdkManager().getListenerManager().removeUrbanPPGSyncRequestListener();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);		
		} catch (Exception e) {
			return;
		}	
	}
	
	
	@Override
	public void  getUrbanSleepSync(final OnCompleteListener listener) {
		L.d("getUrbanSleepSync");
		
		Object[] args = new Object[1];
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;
			
			/* 600 second command */
			byte secondCMD = 20;
			args[0] = secondCMD; 
		}
		else { // 600아래단 - 400
			this.command = 40;
		}


		try {
    		DataBuffer dataBuffer = buildRequest(command, args);

    		final int RESEND_COUNT = 3;
        	final int TIMEOUT = 1000;
    		sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					L.d("getRequestManager() : "+getSdkManager() );
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
						getSdkManager().getListenerManager().removeUrbanSleepSyncRequestListener();
					}
					
					if(listener != null) {
						listener.onResult(code, data);;
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);		
		} catch (Exception e) {
			return;
		}

		
	}
	@Override
	public void getSleepStatus(final OnCompleteListener listener) {
		
		L.e();
		Object[] args = new Object[1];
		if(sdkManager.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = 16;

			/* 600 second command */
			byte secondCMD = 11;
			args[0] = secondCMD; 
		}
		else { // 600아래단
			this.command = 45;
		}
		try {
    		DataBuffer dataBuffer = buildRequest(command, args);
    		final int RESEND_COUNT = 3;
        	final int TIMEOUT = 1000;
    		sendRequest(command, dataBuffer, new SDKRequest() {

				@Override
				public void onResult(int code, Object data) {
					// data must be an Integer when not null, and null becomes -1; the status is
					// passed as both code and data, so data 2 gives onResult(2, 2) and null gives
					// onResult(-1, -1), dropping the original code.
					int sleepStatus = -1;
					
					if(data != null) {
						sleepStatus = (Integer) data;
					}
					L.d("sleepStatus = "+sleepStatus);
					if(getSdkManager() != null) {
						getSdkManager().getBandRequestThread().checkRetry();
					}
					
					if(listener != null) {
						listener.onResult(sleepStatus, sleepStatus);
					}
				}
				
			}, RESEND_COUNT, TIMEOUT);		
		} catch (Exception e) {
			return;
		}
	}	

}
