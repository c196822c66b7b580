/*
 * Gets one device location on a background HandlerThread and stores it. request obtains the
 * LocationManager, starts a GetLocationHandler thread, binds a Handler to that thread's looper and
 * posts MSG_REQUEST. handleMessage runs requestLocation, which registers locationListener with the
 * chosen providers. The listener buffers fixes and acts on the third one: it takes the newest
 * non-zero coordinates, timestamps them, saves them through LocationData.SetPrefData, unregisters
 * itself and quits the thread. The outer locationManager field is shared with the thread and is
 * reused by it.
 */
package com.valtarel.sdk.api.request;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import androidx.core.content.ContextCompat;

import com.valtarel.sdk.bean.LocationData;
import com.valtarel.sdk.bean.LocationListData;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetLocation {
	private LocationManager locationManager = null;
	private Context context;

	/**
	 * The constructor already starts the thread, so initLooper must run before reqHandler;
	 * otherwise handler is still null when reqHandler posts the message.
	 */
	private class GetLocationHandler extends HandlerThread implements Handler.Callback{
		private Handler handler;
		private String provider = null;
		/**
		 * Fixes collected so far; the listener does nothing with them until at least three have
		 * arrived.
		 */
		private ArrayList< LocationListData > locationList 
											= new ArrayList< LocationListData > ();
		/**
		 * Updates are requested from handleMessage on this thread, so these callbacks arrive on
		 * this thread's looper, and locationList is only touched there.
		 */
		private final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
                CLog.w("onLocationChanged");
				LocationData locationData = new LocationData();
                LocationListData locationListData = new LocationListData(location.getLatitude(), location.getLongitude());

                locationList.add(locationListData);

                // For example, the first and second callbacks only append and return, and the
                // third callback triggers the store.
                if(locationList.size() < 3){
                    return;
                }

                // Scans from newest to oldest and keeps the first fix whose latitude and longitude
                // are both non-zero; if every buffered fix has a zero coordinate, locationData
                // keeps the coordinates it was constructed with.
                for(int i = locationList.size()-1 ; 0 <= i ; i--){
                    if(locationList.get(i).getLatitude() != 0 && locationList.get(i).getLongitude() != 0) {
                        locationData.latitude  = locationList.get(i).getLatitude();
                        locationData.longitude = locationList.get(i).getLongitude();
                        break;
                    }
                }
                locationData.reg_date  = DateUtil.getNowDate();
                APMSUtil.getLocationFromGCS(context, locationData.latitude, locationData.longitude);
                locationData.SetPrefData(context);

                // Unregistering stops further callbacks after one location has been stored, and
                // quit() ends this thread's looper.
                if (locationManager != null)
                    locationManager.removeUpdates(locationListener);
                quit();
			}

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                CLog.w("onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                CLog.w("onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                CLog.w("onProviderDisabled");
            }

		};

		public GetLocationHandler(String name) {
			super(name);
			start();
		}
		
		/**
		 * The MSG_REQUEST path always gets back a message with what 4 from requestLocation, so the
		 * final check returns false and nothing is posted back; the default branch also forces
		 * what to 4.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			Message msg_temp = new Message();
			switch (msg.what) {
				case MSG_REQUEST: 
	
					msg_temp = requestLocation();
					break;
				case MSG_NOT_AVAILABLE:
					// not to work request or 
					// that action of request is taking inside  
					CLog.e("MSG_NOT_AVAILABLE");
					break;
				default:
					if(msg_temp != null && msg_temp.obj != null) {
						CLog.e(msg_temp.obj.toString());
					}
					msg_temp.what = 4;
			}
				
			if(msg_temp.what == 4 || msg_temp == null || msg_temp.what == MSG_NOT_AVAILABLE) {
				return false;
			}
			else {
				handler.sendMessage(msg_temp);
				return false;
			}
		}
		
		/**
		 * Posts MSG_REQUEST to this thread's own handler, so requestLocation runs on the
		 * background looper rather than on the caller's thread.
		 */
		public void reqHandler() {
			Message req_msg = handler.obtainMessage(MSG_REQUEST);
			req_msg.sendToTarget();
		}
		
		/**
		 * The returned message is created with what 4 and is never changed, so every path here
		 * ends handling without a follow-up message.
		 */
		private Message requestLocation() {
	        Message msg_temp = new Message();
	        msg_temp.what = 4;
	        boolean isGPSEnabled = false;
	        boolean isNetworkEnabled = false;
	        
	        // request already sets this field, so this lookup only matters if the field is null.
	        if (locationManager == null)
	        	locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
	        // 현재 GPS 사용유무
	        
	        // android 5.0 lollipop
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	            // On Lollipop and later, both the GPS and network providers must be enabled; if
	            // either is off, the thread quits without registering. Below Lollipop, provider
	            // stays null and only the network registration below can happen.
	            isGPSEnabled    = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    
	            // 네트워크 위치 사용유무
	            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	            if (!isGPSEnabled || !isNetworkEnabled) {
	                // GPS OR Wifi 의 설정이 비활성화 일때
	                quit();
	                return msg_temp;
	            }
	            // This can be null when GPS is off or neither location permission is granted, and
	            // then only the network provider is requested.
	            provider = getBestProvider();
	        }
	        
	    
	        try {
	            if(provider != null) {
	                // A minimum time of 0 and a minimum distance of 0 ask for updates as often as
	                // the provider sends them, which fills the three-fix buffer quickly.
	                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
	            }
	            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	            }
            }catch(Exception e){
                // Any failure here, such as a SecurityException when location permission is
                // missing, ends the thread.
                e.printStackTrace();
                quit();
            }

	        
	        return msg_temp;
		}
		
		public void initLooper() {
			// getLooper() waits until the started thread has prepared its looper, and this
			// object's handleMessage becomes the Handler callback.
			handler = new Handler(GetLocationHandler.this.getLooper(), GetLocationHandler.this);
		}
	}
	
	public GetLocation(Context con) {
		context = con;
	}

	/**
	 * what codes understood by handleMessage; MSG_REQUEST triggers requestLocation.
	 */
	private static final int MSG_REQUEST = 0;
	private static final int MSG_NOT_AVAILABLE = -1;

    /**
     * Each call creates a new thread and listener, and runs independently of any earlier call that
     * has not finished.
     */
    public void request() {
    	locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        GetLocationHandler locationHandler = new GetLocationHandler("GetLocation:request");
		locationHandler.initLooper();
		locationHandler.reqHandler();
    }

    /**
     * Only accuracy varies between callers; the criteria allow high power and cost, require speed,
     * and skip altitude and bearing.
     */
    public Criteria getCriteria(int accuracy){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        return criteria;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getBestProvider(){
    	String provider = null;
    	boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	int fineLocation    = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    	int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    	
        if(isGPSEnabled && coarseLocation == PackageManager.PERMISSION_GRANTED) {
        	
        	provider = locationManager.getBestProvider(getCriteria(Criteria.ACCURACY_COARSE), true);
        }
        else if(isGPSEnabled && fineLocation == PackageManager.PERMISSION_GRANTED) {
        	
        	provider = locationManager.getBestProvider(getCriteria(Criteria.ACCURACY_FINE), true);
        }
    	return provider;
    }

    public JSONObject getParam(String coutId) {
        // Always returns null and ignores coutId.
        return null;
    }
}
