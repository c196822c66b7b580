/*
 * Sends an event-tagging request to the "event.m" endpoint and links each event to the one sent
 * before it. buildEventParams puts the event ID, the current time, and the previously stored event
 * ID and time into a one-element array next to the session ID. It then saves the current event as
 * the new "previous" event in prefs. request passes those params to apiManager.call, runs
 * handleEventResponse only on result code "000", and then forwards every result to the caller's
 * callback.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BaseRequest {
    public Event(Context context) {
        super(context);
    }

    /**
     * 이벤트태깅을 요청하기 위하여 파라미터 세팅
     * @return JSONObject 서버로 전달하기 위한 파라미터<br>
     *<pre>
     * { sessionId : 세션ID
     *  ,"params" : [ { "evtId":이벤트ID,
     *                  "evtTime":이벤트시간,
     *                  "prevEvtId":이전이벤트ID,
     *                  "prevEvtTime":이전이벤트시간
     *                } ]
     * }
     *</pre>
     */
    private JSONObject buildEventParams(String eventId){
        JSONArray eventArray=new JSONArray();
        JSONObject params=new JSONObject();
        JSONObject eventObj=new JSONObject();
        String nowDate= DateUtil.getNowDate();

        try {
            // An empty or null eventId sends an empty "params" array, but the session ID is still
            // included.
            if(!StringUtil.isEmpty(eventId)) {
                eventObj.put("evtId", eventId);
                eventObj.put("evtTime", nowDate);
                // These values are the ones written to prefs by the preceding call of this method.
                eventObj.put("prevEvtId", prefs.getString("pref_prev_event_id"));
                eventObj.put("prevEvtTime", prefs.getString("pref_prev_event_time"));
                eventArray.put(eventObj);
            }
            params.put("sessionId", DataKeyUtil.getDBKey(context, "session_id"));
            params.put("params", eventArray);
            // This runs outside the eventId check and before any server reply, so an empty eventId
            // still overwrites the stored previous event, and a failed send still counts as the
            // previous event.
            prefs.putString("pref_prev_event_id", eventId);
            prefs.putString("pref_prev_event_time", nowDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 이벤트태깅을 수행함.
     *
     * @param eventId
     */
    public void request(String eventId, final APIManager.APICallback callback){
        try {
            apiManager.call("event.m", buildEventParams(eventId), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    // Local handling needs success code "000", but the caller's callback receives
                    // every result.
                    if ("000".equals(resultCode)) {
                        handleEventResponse(jsonData);
                    }
                    if (callback != null) {
                        callback.response(resultCode, jsonData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns true and reads nothing from jsonData.
     */
    private boolean handleEventResponse(JSONObject jsonData){
        return true;
    }
}
