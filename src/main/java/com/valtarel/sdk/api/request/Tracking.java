/*
 * Sends one analytics event to a URL built from TASUtil, wrapping the caller's data with session,
 * device, user and, for "view" events, page-navigation details. The work runs on an AsyncTask
 * background thread, and the reply goes back through publishProgress so the caller's callback runs
 * on the main thread. A reply other than "000" stores the sent payload as an EventTAS row. The
 * last viewed page is saved under "page_view_last" and read back on the next "view" event.
 */
package com.valtarel.sdk.api.request;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.EventTAS;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.common.util.TASUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking extends BaseRequest {

    /**
     * Static, so every Tracking instance shares it; it holds the most recently built payload.
     */
    private static JSONObject trackingParams;

    public Tracking(Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity to get the screen size. A non-Activity context therefore
     * throws ClassCastException, which is not caught here and passes to the caller. Returns null
     * on any JSONException.
     */
    private JSONObject buildTrackingParam(String event, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("sid", "tas");
            params.put("p", "a");
            params.put("ts", String.valueOf(System.currentTimeMillis()));
            params.put("t", event);
            params.put("maId", APMSUtil.getUUID(context));
            params.put("ssId", TASUtil.getSSID());
            params.put("cw", String.valueOf(PhoneState.getDeviceSize((Activity) context)[0]));
            params.put("ch", String.valueOf(PhoneState.getDeviceSize((Activity) context)[1]));
            params.put("key", TASUtil.getChannelKey(context));

            params.put("userId", DataKeyUtil.getDBKey(context, "user_id"));

            // Failures in the system block are caught separately, so the event is still sent with
            // whatever system fields were set.
            JSONObject system = new JSONObject();
            try {
                system.put("appVer", PhoneState.getAppVersion(context));
                system.put("os", "Android " + PhoneState.getOsVersion());
                system.put("device", PhoneState.getDeviceName());
                system.put("carrierName", TASUtil.getOperatorName(context));
                system.put("locale", TASUtil.getLocale(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // system and data are sent as JSON strings inside the payload, not as nested objects.
            params.put("system", system.toString());
            params.put("data", data.toString());

            // For "view", data must hold "pageName", or getString throws and the whole payload is
            // null. lastPage is the previous view's currPage: after viewing "Home" then "Cart",
            // the Cart event sends lastPage {"pathname":"Home","timestamp":...}. The first view
            // sends an empty object.
            if ("view".equals(event)) {
                JSONObject pageInfo = new JSONObject();
                JSONObject cpage = new JSONObject();
                cpage.put("pathname", data.getString("pageName"));
                cpage.put("timestamp", System.currentTimeMillis());
                String lastPage = DataKeyUtil.getDBKey(context, "page_view_last");
                JSONObject lpage;
                if (StringUtil.isEmpty(lastPage)) lpage = new JSONObject();
                else                              lpage = new JSONObject(lastPage);
                pageInfo.put("currPage", cpage);
                pageInfo.put("lastPage", lpage);
                pageInfo.put("pagename", data.getString("pageName"));
                pageInfo.put("pagetitle", data.getString("pageName"));
                pageInfo.put("hostname", "app://" + context.getPackageName());

                if(!StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "push_msg_id"))) {
                    pageInfo.put("inflowId", DataKeyUtil.getDBKey(context, "push_msg_id"));
                }

                // Saved after lastPage is read, so the current page becomes lastPage only for the
                // next view.
                DataKeyUtil.setDBKey(context, "page_view_last", cpage.toString());

                params.put("pageInfo", pageInfo.toString());
            }
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void request(final String event, final JSONObject param, final APIManager.APICallback callback) {
        new AsyncTask<String, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The request URL is the server URL with the image name appended.
                    String url = TASUtil.getServerUrl(context);
                    url += TASUtil.getImageName(context);

                    Cursor c = tasDb.selectAllRow();
                    c.moveToFirst();
                    if (c.getCount() > 0) {
                        for (int i = 0; i < c.getCount(); i++) {
                            EventTAS eventTAS = new EventTAS(c);
                            c.moveToNext();
                        }
                    }
                    c.close();
                    final JSONObject sentParams = buildTrackingParam(event, param);
                    // The static field is shared by all instances, so it holds the payload of
                    // whichever request was built last.
                    trackingParams = sentParams;
                    apiManager.call(url, sentParams, new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject data) {
                            if ("000".equals(code)) {
                                handleSuccess(data);
                            } else {
                                // keep the failed event in the local store
                                EventTAS tas = new EventTAS();
                                tas.key = event;
                                tas.value = sentParams.toString();
                                tasDb.insertEventValue(tas);
                            }
                            // publishProgress hands the code and data to onProgressUpdate, which
                            // AsyncTask runs on the main thread.
                            publishProgress(code, data);
                        }
                    });
                    // true only means the call was issued. The server's answer arrives through the
                    // callback.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                if (callback != null) callback.response((String) values[0], (JSONObject) values[1]);
            }
        }.execute();
    }

    private boolean handleSuccess(JSONObject data) {
        return false;
    }
}
