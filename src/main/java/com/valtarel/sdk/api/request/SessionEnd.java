/*
 * Ends the current session by sending an "ssEnd" tracking record through Tracking.request. request
 * does nothing unless the "session_start_falg" key is "Y". It captures the end time once and uses
 * it for both the formatted endTime and the duration. On result "000", handleSessionEndResponse
 * sets the start and end flags to "N" and clears the stored start time. After a successful end,
 * later calls send nothing until the start flag is "Y" again.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnd extends BaseRequest {

    public SessionEnd(Context context) {
        super(context);
    }
    /**
     * 세션타임을 종료하기 위한 파라미터 세팅
     * @return JSONObject 서버로 전달하기 위한 파라미터<br>
     * <pre>
     *{ "device" : 단말명
     *,"appKey" : 앱키
     *,"appVersion" : 앱버전
     *,"endTime" : 세션종료시간
     *,"durSeconds" : 세션유지시간(초)
     *,"startTime" : 세션시작시간
     *,"jailBreak" : 루팅여부
     *}
     *</pre>
     */
    private JSONObject buildSessionEndParams(Long epochTime){
        JSONObject params=new JSONObject();
        try {
            String startTime = prefs.getString("pref_start_time");
            String endTime = DateUtil.getNowDate(epochTime);
            // pref_system_start_time holds a millisecond timestamp, which the next line turns into
            // elapsed whole seconds.
            Long durSeconds = prefs.getLong("pref_system_start_time");
            // The division gives fractional seconds, and the cast truncates them. For example, a
            // start of 1,000,000 ms and an end of 1,125,500 ms give 125.5, which is sent as "125".
            durSeconds = (long) ((epochTime - durSeconds) / 1000.0);

            params.put("device", PhoneState.getDeviceName());
            params.put("appKey", APMSUtil.getApplicationKey(context));
            params.put("appVersion", PhoneState.getAppVersion(context));
            params.put("endTime", endTime);
            params.put("durSeconds", String.valueOf(durSeconds));
            params.put("startTime", startTime);
            params.put("jailBreak", PhoneState.checkRooting());

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null still lets request hand null params to Tracking.
            return null;
        }
        return params;
    }

    /**
     * 세션을 종료함.
     */
    public void request(final APIManager.APICallback callback){
        try {
            // session_start_falg가 Y가 아니면 서버로 request를 보내지 않는다.
            CLog.e(DataKeyUtil.getDBKey(context, "session_start_falg"));
            if(!"Y".equals(DataKeyUtil.getDBKey(context, "session_start_falg")))	return;

            // One timestamp feeds both endTime and durSeconds, so the two values agree.
            long epochEndTime = System.currentTimeMillis();
            // The session end goes out as a Tracking record rather than through a direct
            // apiManager call.
            new Tracking(context).request("ssEnd",
                    buildSessionEndParams(epochEndTime),
                    new APIManager.APICallback() {
                        @Override
                        public void response(String resultCode, JSONObject jsonData) {
                            if ("000".equals(resultCode)) {
                                handleSessionEndResponse(jsonData);
                            }
                            if (callback != null) {
                                callback.response(resultCode, jsonData);
                            }
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private boolean handleSessionEndResponse(JSONObject jsonData){
        // The flags are reset only after a "000" reply, so a failed send leaves the start flag at
        // "Y", and a later call sends the end again.
        DataKeyUtil.setDBKey(context, "session_start_falg", "N");
        DataKeyUtil.setDBKey(context, "session_end_falg", "N");
        prefs.putString("pref_start_time", "");
        return true;
    }
}
