/*
 * Starts a tracking session. request first closes any session whose stored flags say it began but
 * never ended, then sends an "ssStart" event through Tracking with device, network and start-time
 * details, and on a "000" reply marks the session started. The start time is read once and used
 * for both the payload and the start-time preferences, so the two agree.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStart extends BaseRequest {
    public SessionStart(Context context) {
        super(context);
    }

    /**
     * Builds the "ssStart" payload. As a side effect it saves the start time to preferences before
     * any JSON is built, so the preferences change even when this returns null on a JSONException.
     */
    private JSONObject buildStartParams(long startTime) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            String datestring = DateUtil.getNowDate(startTime);
            prefs.putString("pref_start_time", datestring);
            prefs.putLong("pref_system_start_time", startTime);
            // Wi-Fi is checked first, so a device with both connections reports "WIFI". With
            // neither, networkState stays empty.
            String networkState = "";

            if (PhoneState.getWifiState(context)) {
                networkState = "WIFI";
            } else if (PhoneState.get3GState(context)) {
                networkState = "3G/LTE";
            }

            String ipAddress = PhoneState.checkAvailableConnection(context);
            params.put("appVersion", PhoneState.getAppVersion(context));
            params.put("device", PhoneState.getDeviceName());
            params.put("platform", "A");
            params.put("osVersion", PhoneState.getOsVersion());
            params.put("ipAddress", ipAddress);
            params.put("networkState", networkState);
            params.put("startTime", datestring);
            params.put("jailBreak", PhoneState.checkRooting());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    /**
     * @param callback : (Optional) APIManager.APICallback refer to {@link APIManager.APICallback}
     */
    public void request(final APIManager.APICallback callback) {
        try {
            long startTime = System.currentTimeMillis();

            String isStart = DataKeyUtil.getDBKey(context, "session_start_falg");
            String isEnd = DataKeyUtil.getDBKey(context, "session_end_falg");
            CLog.e(isStart + " " + isEnd);
            // A start flag of "Y" with an end flag of "N" means the last session was never closed,
            // so a SessionEnd is sent before the new start. Any other combination, including unset
            // flags, skips this step.
            if ("Y".equals(isStart) && "N".equals(isEnd)) {
                SessionEnd end = new SessionEnd(context);
                end.request(null);
            }

            Tracking tracking = new Tracking(context);
            tracking.request("ssStart", buildStartParams(startTime),
                    new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject data) {
                            // Only "000" sets the start flag. The caller's callback gets every
                            // reply, after the local flag is updated.
                            if ("000".equals(code)) markSessionStarted(data);
                            if(callback != null) callback.response(code, data);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean markSessionStarted(JSONObject data) {
        DataKeyUtil.setDBKey(context, "session_start_falg", "Y");
        return true;
    }
}
