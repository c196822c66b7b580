/*
 * Fetches a Firebase messaging token off the main thread and reports it through a callback. The
 * background step builds a comma-joined sender string, requests a token with scope "FCM", and
 * stores any non-null token under "registration_id". The main-thread step hands the success flag
 * and either the token or the error message to the callback.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.os.AsyncTask;

import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class FCMRequestToken extends AsyncTask {

    private Context context;
    private List<String> senderIds;
    /**
     * When set, senderId takes priority over senderIds in fetchToken.
     */
    private String senderId;
    private Callback callback;

    @Override
    protected Object doInBackground(Object[] objects) {

        return fetchToken();
    }

    @Override
    protected void onPostExecute(Object o) {

        deliverResult((Result)o);
    }

    public FCMRequestToken(Context context, String senderId, Callback callback){
        this.context = context;
        this.senderId = senderId;
        this.callback = callback;
    }

    public FCMRequestToken(Context context, List<String> senderIds, Callback callback){
        this.context = context;
        this.senderIds = senderIds;
        this.callback = callback;
    }

    /**
     * The varargs parameter is not read; senders come from the fields, and with neither set an
     * empty string is passed.
     */
    protected Result fetchToken(String... senderIds) {

        Result result = new Result();

        String senders = "";

        if(this.senderId != null){
            senders = senderId;
        }else if(this.senderIds != null){

            StringBuilder sb = new StringBuilder();

            // Joins the ids with commas and no trailing separator, e.g. ["a","b"] gives "a,b".
            for (int i = 0; i < this.senderIds.size(); i++) {

                sb.append(this.senderIds.get(i));

                if (i != this.senderIds.size() - 1)
                    sb.append(",");
            }

            senders = sb.toString();
        }

        String errorMsg = null;
        String token = null;

        try {

            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();

            //토큰요청
            token = instanceID.getToken(senders, "FCM");
        } catch (Exception e) {

            // A thrown exception leaves token null, so the result is a failure carrying this
            // message; a null token with no exception gives a failure with a null message.
            errorMsg = e.getMessage();
            CLog.e(e.getMessage());
        }

        if (token != null) {

            result.setSuccess(true);
            result.setMessage(token);

            DataKeyUtil.setDBKey(context, "registration_id", token);

        } else {

            result.setSuccess(false);
            result.setMessage(errorMsg);
        }

        return result;
    }


    /**
     * Called from onPostExecute on the main thread; with no callback the result is discarded.
     */
    protected void deliverResult(Result result) {
        super.onPostExecute(result);

        if(callback != null){
            callback.callback(result.isSuccess(), result.getMessage());
        }
    }

    /**
     * message holds the token on success and the error text on failure.
     */
    public static class Result{

        private boolean success;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public interface Callback{
        void callback(boolean success, String message);
    }

}
