/*
 * Sends the message, notification and marketing flags and the etq start and end values to
 * "setConfig.m". On a "000" reply it copies the values the server returns into local storage under
 * matching keys. When the app deny flag is "Y", enabling the notification or marketing flag also
 * writes both flags locally before the call.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {
    public SetConfig(Context context) {
        super(context);
    }

    /**
     * org.json's put with a null value drops the key, so any null argument is left out of the
     * payload rather than sent as null.
     */
    public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag,
                String etqStart, String etqEnd) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("msgFlag", msgFlag);
            params.put("notiFlag", notiFlag);
            params.put("mktFlag", mktFlag);
            params.put("etqStart", etqStart);
            params.put("etqEnd", etqEnd);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    /**
     * @param callback : (Optional) APIManager.APICallback refer to {@link APIManager.APICallback}
     */
    public void request(String msgFlag, String notiFlag, String mktFlag,
                        String etqStart, String etqEnd, final APIManager.APICallback callback) {
        try {
            // store the flags locally right away when the app deny flag is "Y" and a flag is being enabled
            if("Y".equals(APMSUtil.getAppDenyFlag(context))) {
                // Both flags are stored together, so enabling only one still writes the other as
                // given. For example, notiFlag "Y" with mktFlag "N" stores both values.
                if("Y".equals(notiFlag) || "Y".equals(mktFlag)) {
                    DataKeyUtil.setDBKey(context, "noti_flag", notiFlag);
                    DataKeyUtil.setDBKey(context, "mkt_flag", mktFlag);
                }
            }

            apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag, etqStart, etqEnd),
                    new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject data) {
                    if ("000".equals(code)) saveConfig(data);
                    if(callback != null) callback.response(code, data);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the values from the reply, not from the request. Keys are written in order, so a
     * missing key stops the writes at that point and returns false, leaving earlier keys stored
     * and later ones unchanged.
     */
    private boolean saveConfig(JSONObject data) {
        try {
            DataKeyUtil.setDBKey(context, "msg_flag", data.getString("msgFlag"));
            DataKeyUtil.setDBKey(context, "noti_flag", data.getString("notiFlag"));
            DataKeyUtil.setDBKey(context, "mkt_flag", data.getString("mktFlag"));
            DataKeyUtil.setDBKey(context, "etq_start", data.getString("etqStart"));
            DataKeyUtil.setDBKey(context, "etq_end", data.getString("etqEnd"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
