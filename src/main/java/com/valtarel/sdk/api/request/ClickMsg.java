/*
 * Posts a JSON array of click records to the "clickMsg.m" API as {"clicks": [...]} and hands the
 * result code and response object to the caller's callback. onResponse runs first when the code is
 * "000".
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickMsg extends BaseRequest{

    public ClickMsg(Context context) {
        super(context);
    }

    /**
     * Returns null only when the put throws; the array goes into the body as given, with no copy
     * or check.
     */
    public JSONObject getParam(JSONArray clickArray) {
        try {
            JSONObject param = new JSONObject();

            param.put("clicks", clickArray);

            return param;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(JSONArray clickArray, final APIManager.APICallback callback) {
        try {
            apiManager.call("clickMsg.m", getParam(clickArray), new APIManager.APICallback() {
                @Override
                public void response(String resultCode, JSONObject object) {

                    if ("000".equals(resultCode)) {
                        onResponse(object);
                    }

                    if (callback != null) callback.response(resultCode, object);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for code "000". It reads nothing from the response and always returns true.
     */
    private boolean onResponse(JSONObject object) {
        return true;
    }

}
