/*
 * Sends stored visits plus an optional new one to "visit.m" with the session id. On a "000" reply
 * it deletes from the local store the stored rows that were sent. The visitIds field links the two
 * steps: buildVisitParam fills it and clearVisits reads it.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visit extends BaseRequest {
    /**
     * Holds the ids of stored visits put into the last built payload. It is rebuilt on each
     * buildVisitParam, so clearVisits acts on the latest build of this instance.
     */
    String[] visitIds = null;

    public Visit(Context context) {
        super(context);
    }

    private JSONObject buildVisitParam(String vCode) {
        JSONArray params = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            String senderCount = DataKeyUtil.getDBKey(context, "sender_count");
            // sender_count is parsed as an int. A non-numeric value throws NumberFormatException,
            // which this method's JSONException catch does not handle. It lands in request's
            // catch, so no call is made.
            Cursor c = apmsDb.selectAllVisit(Integer.valueOf(senderCount));
            c.moveToFirst();
            visitIds = new String[c.getCount()];
            if (c.getCount() > 0) {
                for (int i = 0; i < c.getCount(); i++) {
                    com.valtarel.sdk.bean.Visit visit = new com.valtarel.sdk.bean.Visit(c);
                    visitIds[i] = visit.id;
                    JSONObject visitParam = new JSONObject();
                    visitParam.put("vTime", visit.time);
                    visitParam.put("vCode", visit.code);
                    params.put(visitParam);
                    c.moveToNext();
                }
            }
            c.close();

            // The new visit is not added to visitIds, so clearVisits deletes nothing for it. For
            // example, three stored rows plus vCode "A" send four entries, but visitIds holds
            // three.
            if (!StringUtil.isEmpty(vCode)) {
                JSONObject visitParam = new JSONObject();
                visitParam.put("vTime", DateUtil.getNowDate());
                visitParam.put("vCode", vCode);
                params.put(visitParam);
            }

            result.put("sessionId", DataKeyUtil.getDBKey(context, "session_id"));
            result.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param callback : (Optional) APIManager.APICallback refer to {@link APIManager.APICallback}
     */
    public void request(String vCode, final APIManager.APICallback callback) {
        try {
            apiManager.call("visit.m", buildVisitParam(vCode), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject data) {
                    if ("000".equals(code)) clearVisits(data);
                    if(callback != null) callback.response(code, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean clearVisits(JSONObject data) {
        if (!StringUtil.isEmptyArr(visitIds)) {
            for (int i = 0; i < visitIds.length; i++) {
                apmsDb.deleteVisit(visitIds[i]);
            }
        }
        return true;
    }
}
