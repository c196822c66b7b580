/*
 * Logs the customer out. request blanks the stored customer ID and the logged-in ID, resets
 * max_user_msg_id to "-1", wipes the local database, and then posts an empty object to
 * "logoutPms.m". All local state is cleared before the call, whatever the server answers.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class LogoutPms extends BaseRequest{
    public LogoutPms(Context context) {
        super(context);
    }

    public void request(final APIManager.APICallback callback){
        try {
            APMSUtil.setCustId(context, "");
            DataKeyUtil.setDBKey(context, "logined_cust_id", "");
            DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1");
            apmsDb.deleteAll();

            // The callback is invoked for every result code; handleLogoutResponse only on "000".
            apiManager.call("logoutPms.m", new JSONObject(), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject jsonData) {
                    if("000".equals(resultCode)){
                        handleLogoutResponse(jsonData);
                    }
                    if(callback!=null){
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
    private boolean handleLogoutResponse(JSONObject jsonData){
        return true;
    }

}
