/*
 * Logs a customer in through "loginPms.m". request stores the customer ID and wipes the local
 * database when the ID differs from the last successfully logged-in ID. It then builds the payload
 * with getParam and calls the API. getParam sets loginCheck to "Y" when the database accepts the
 * stored customer ID, and records a login entry with the current time. On result "000",
 * handleLoginResponse saves the ID as logged in and copies the server's quiet-time and flag
 * settings into stored keys before the caller's callback runs.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {
    public LoginPms(Context context) {
        super(context);
    }

    /**
     * 로그인을 요청하기 위한 파라미터 구성.
     *
     * @param custId    고객ID.
     * @param jsonData  부가정보
     * @return JSONObject 부가정보 포함된 서버 전달용 JSONObject
     *<pre>
     *  {
     *     “custId” : “ak1234”
     *     “loginCheck”:"Y"
     *     ,”userData” : {
     *          ”name” : “AK”,
     *         “gender” : “M”,
     *          “city” : “San Francisco”
     *      }
     *   }
     *</pre>
     */
    public JSONObject getParam(String custId, JSONObject jsonData){
        JSONObject json = null;

        try{
            json = new JSONObject();
            json.put("custId", custId);

            // The check and the inserted record use the customer ID read through APMSUtil, not the
            // custId argument. A new LoginCheck row is written only when the check returns true.
            if(apmsDb.selectLoginCheck(APMSUtil.getCustId(context))){
                json.put("loginCheck", "Y");
                LoginCheck loginCheck = new LoginCheck();
                loginCheck.custid = APMSUtil.getCustId(context);
                loginCheck.date = DateUtil.getNowDate();
                apmsDb.insertLoginId(loginCheck);
            } else{
                json.put("loginCheck", "N");
            }

            // userData is left out entirely when no extra data is given.
            if(jsonData != null){
                json.put("userData", jsonData);
            }
        }catch(JSONException e){
            // A JSONException makes the method return null, and request then sends null as the
            // params.
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 로그인 요청.
     *
     * @param custId
     * @param jsonData
     */
    public void request(String custId, JSONObject jsonData, final APIManager.APICallback callback){
        try {
            // The ID is stored before the comparison and the server call, so it is kept even when
            // the login fails.
            DataKeyUtil.setDBKey(context, "cust_id", custId);
            // A null custId throws here; the catch below swallows the exception, and no request is
            // sent.
            if(!custId.equals(DataKeyUtil.getDBKey(context, "logined_cust_id"))){
                CLog.i("LoginPms:new user");
                // Switching to a different customer clears all locally stored data before the new
                // login is sent.
                apmsDb.deleteAll();
            }
            apiManager.call("loginPms.m", getParam(custId, jsonData), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if ("000".equals(resultCode)) {
                        handleLoginResponse(jsonData);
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

    private boolean handleLoginResponse(JSONObject jsonData){
        // logined_cust_id is what request compares against, so it is updated only after a "000"
        // reply and only with a non-empty ID.
        if(!StringUtil.isEmpty(APMSUtil.getCustId(context))) {
            DataKeyUtil.setDBKey(context, "logined_cust_id", APMSUtil.getCustId(context));
        }
        try {
            // getString throws on the first missing key, and the keys before it stay saved. For
            // example, if "msgFlag" is absent, etq_start and etq_end are stored, but msg_flag,
            // noti_flag and mkt_flag are not.
            DataKeyUtil.setDBKey(context, "etq_start", jsonData.getString("etqStart"));
            DataKeyUtil.setDBKey(context, "etq_end", jsonData.getString("etqEnd"));
            DataKeyUtil.setDBKey(context, "msg_flag", jsonData.getString("msgFlag"));
            DataKeyUtil.setDBKey(context, "noti_flag", jsonData.getString("notiFlag"));
            DataKeyUtil.setDBKey(context, "mkt_flag", jsonData.getString("mktFlag"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
