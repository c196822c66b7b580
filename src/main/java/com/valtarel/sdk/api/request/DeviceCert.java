/*
 * Registers the device with the "deviceCert.m" API and applies the settings the server returns.
 * request may start a location request, then starts a DeviceCertHandler thread whose handler runs
 * requestCertificate off the caller's thread. requestCertificate wipes the database when the
 * customer has changed, makes sure a device token exists, starts a push token request if needed,
 * and sends the body built by getParam. On result "000", saveResponse stores the ids, keys and
 * flags, and stops the MQTT service on deny, license or halt flags. It also resends queued read
 * and click records and starts log collection unless both log flags are "N".
 */
package com.valtarel.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.push.FCMRequestToken;
import com.valtarel.sdk.push.mqtt.MQTTService;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {
    public DeviceCert(Context context) {
        super(context);
    }

    /**
     * Upper bound on waitForToken's checks. With a two-second sleep between checks, the wait lasts
     * at most about 30 seconds.
     */
    public static final int CHECK_MAX_COUNT = 15;

    /**
     * loginCheck is "Y" only when a customer id is set and selectLoginCheck returns true for it.
     * In that case a login record with the current time is inserted, so building the body also
     * writes to the database.
     */
    public JSONObject getParam(JSONObject userData) {
        try {
            JSONObject param = new JSONObject();

            param.put("appKey", APMSUtil.getApplicationKey(context));
            param.put("uuid", APMSUtil.getUUID(context));
            param.put("pushToken", APMSUtil.getGCMToken(context));
            param.put("custId", APMSUtil.getCustId(context));
            param.put("appVer", PhoneState.getAppVersion(context));
            param.put("sdkVer", "2.4.3");
            param.put("os", "A");
            param.put("osVer", PhoneState.getOsVersion());
            param.put("device", PhoneState.getDeviceName());
            param.put("sessCnt", "1");

            if(!StringUtil.isEmpty(APMSUtil.getCustId(context))) {
                if(apmsDb.selectLoginCheck(APMSUtil.getCustId(context))) {
                    param.put("loginCheck", "Y");

                    LoginCheck check = new LoginCheck();
                    check.custid = APMSUtil.getCustId(context);
                    check.date = DateUtil.getNowDate();

                    apmsDb.insertLoginId(check);
                } else {
                    param.put("loginCheck", "N");
                }
            } else {
                param.put("loginCheck", "N");
            }

            if (userData != null) param.put("userData", userData);

            return param;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only on JSONException; the certificate call then receives a null body.
        return null;
    }

    public void request(final JSONObject userData, final APIManager.APICallback callback) {
        CLog.i("lat DeviceCert:request");

        // Location is requested only when the "use_location" property is exactly "Y".
        String useLocation = ProPertiesFileUtil.getString(context, "use_location");

        if("Y".equals(useLocation)) {
            GetLocation location = new GetLocation(context);
            location.request();
        }

        // The handler thread starts in its constructor, so initLooper can take its looper at once.
        // initLooper must run before reqCert, which posts through the handler field.
        final DeviceCertHandler handler = new DeviceCertHandler("DeviceCert:request", callback);
        handler.initLooper();

        handler.reqCert(userData);

    }

    @SuppressLint("DefaultLocale")
    private boolean saveResponse(JSONObject object) {
        try {
            APMSUtil.setAppUserId(context, object.getString("appUserId"));
            APMSUtil.setEncKey(context, object.getString("encKey"));

            // The MQTT service is stopped when appDeny is "Y", license is "E" or "P", or sdkHalt
            // is "Y". License "A" instead clears "license_yesterday".
            if (object.has("appDeny")) {
                APMSUtil.setAppDenyFlag(context, object.getString("appDeny"));
                if ("Y".equals(object.getString("appDeny"))) {
                    context.stopService(new Intent(context, MQTTService.class));
                }
            }

            if (object.has("license")) {
                APMSUtil.setLicenseFlag(context, object.getString("license"));

                if ("E".equals(APMSUtil.getLicenseFlag(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                } else if ("P".equals(APMSUtil.getLicenseFlag(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                } else if ("A".equals(APMSUtil.getLicenseFlag(context))) {
                    DataKeyUtil.setDBKey(context, "license_yesterday", "");
                }

            }

            if (object.has("sdkHalt")) {
                APMSUtil.setSDKLockFlag(context, object.getString("sdkHalt"));

                if ("Y".equals(APMSUtil.getSDKLockFlag(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                }
            }

            if (object.has("trackable")) {
                APMSUtil.setAppTrackFlag(context, object.getString("trackable"));
            }

            String etqStart = object.getString("etqStart");
            String etqEnd = object.getString("etqEnd");

            DataKeyUtil.setDBKey(context, "etq_start", etqStart);
            DataKeyUtil.setDBKey(context, "etq_end", etqEnd);
            DataKeyUtil.setDBKey(context, "api_log_flag", object.getString("collectApiLogFlag"));
            DataKeyUtil.setDBKey(context, "private_log_flag", object.getString("collectPrivateLogFlag"));

            if (!StringUtil.isEmpty(APMSUtil.getCustId(context)))
                DataKeyUtil.setDBKey(context, "logined_cust_id", APMSUtil.getCustId(context));

            String msgFlag = object.getString("msgFlag");
            String notiFlag = object.getString("notiFlag");
            String mktFlag = object.getString("mktFlag");

            // Each of the three flags is taken from the response only when no local value exists
            // yet. If any stored value then differs from the response, SetConfig is called with
            // the response's flags and etq values.
            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "msg_flag")))
                DataKeyUtil.setDBKey(context, "msg_flag", msgFlag);
            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "noti_flag")))
                DataKeyUtil.setDBKey(context, "noti_flag", notiFlag);
            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "mkt_flag")))
                DataKeyUtil.setDBKey(context, "mkt_flag", mktFlag);

            if (!DataKeyUtil.getDBKey(context, "msg_flag").equals(msgFlag)
                    || !DataKeyUtil.getDBKey(context, "noti_flag").equals(notiFlag)
                    || !DataKeyUtil.getDBKey(context, "mkt_flag").equals(mktFlag)) {
                new SetConfig(context).request(msgFlag, notiFlag, mktFlag, etqStart, etqEnd, null);
            }

            // Queued read records are sent, and the "read_list" pref is cleared on "000". On
            // "104", each entry that is not already a JSONObject is converted in place with
            // getReadParam, and the array is sent once more, clearing the pref on "000".
            final JSONArray readArray = APMSUtil.arrayFromPrefs(context, "read_list");
            if (readArray.length() > 0) {
                new ReadMsg(context).request(readArray, new APIManager.APICallback() {
                    @Override
                    public void response(String resultCode, JSONObject object) {
                        if ("000".equals(resultCode)) {
                            new Prefs(context).putString("read_list", "");
                        }
                        if ("104".equals(resultCode)) {
                            for (int i = 0; i < readArray.length(); i++) {
                                try {
                                    Object rs1 = readArray.get(i);
                                    if (!(rs1 instanceof JSONObject)) {
                                        JSONObject readMsg = APMSUtil.getReadParam(readArray.getString(i));
                                        readArray.put(i, readMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            new ReadMsg(context).request(readArray, new APIManager.APICallback() {
                                @Override
                                public void response(String resultCode, JSONObject object) {
                                    if ("000".equals(resultCode)) {
                                        new Prefs(context).putString("read_list", "");
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                CLog.i("readArray is null");
            }
            // Queued click records are sent once. The pref is cleared only on "000"; otherwise the
            // records stay queued for a later certificate.
            final JSONArray clickArray = APMSUtil.arrayFromPrefs(context, "click_list");
            if (clickArray.length() > 0) {
                new ClickMsg(context).request(clickArray, new APIManager.APICallback() {
                    @Override
                    public void response(String resultCode, JSONObject object) {

                        if ("000".equals(resultCode)) {
                            new Prefs(context).putString("click_list", "");
                        }
                    }
                });
            } else {
                CLog.i("clickArray is null");
            }

            // MQTT settings are handled only when the MQTT flag is "Y". A "privateFlag" other than
            // "Y" stops the service.
            if ("Y".equals(APMSUtil.getMQTTFlag(context))) {
                String privateFlag = object.getString("privateFlag");
                DataKeyUtil.setDBKey(context, "private_flag", privateFlag);
                if ("Y".equals(privateFlag)) {
                    String currProtocol = object.getString("privateProtocol");
                    String savedProtocol = "";
                    try {
                        URI uri = new URI(APMSUtil.getMQTTServerUrl(context));
                        if (currProtocol.equals("T")) {
                            savedProtocol = currProtocol.toLowerCase() + "cp";
                        } else if (currProtocol.equals("S")) {
                            savedProtocol = currProtocol.toLowerCase() + "sl";
                        }
                        if (uri.getScheme().equals(savedProtocol)) {
                            DataKeyUtil.setDBKey(context, "private_protocol", currProtocol);
                        } else {
                            DataKeyUtil.setDBKey(context, "private_protocol", currProtocol);
                            context.stopService(new Intent(context, MQTTService.class));
                        }
                    } catch (NullPointerException e) {
                        DataKeyUtil.setDBKey(context, "private_protocol", currProtocol);
                    }
                    int apiVersion = Build.VERSION.SDK_INT;
                    CLog.d("Device build version: " + apiVersion + ", Release version: " + Build.VERSION.RELEASE);

                    // Below API level 23, an "MQTT.START" broadcast goes to RestartReceiver; from
                    // 23 up, nothing here starts the service.
                    if (apiVersion < 23) {
                        Intent message = new Intent(context, RestartReceiver.class);
                        message.setAction("MQTT.START");
                        context.sendBroadcast(message);
                    }
                } else {
                    context.stopService(new Intent(context, MQTTService.class));
                }
            }

            // Logs are collected unless both flags are exactly "N", so an unset flag counts as on.
            boolean disableCollectLog = ("N".equals(DataKeyUtil.getDBKey(context, "api_log_flag"))
                    && "N".equals(DataKeyUtil.getDBKey(context, "private_log_flag"))) ? true : false;
            if (!disableCollectLog) {
                collectYesterdayLog();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    private void collectYesterdayLog() {
        // Collection runs unless "oneday_log" is "N". The key is forced to "N" when
        // isDateAfter(yesterday, today) returns true, so that case sends nothing. An exception
        // from that check counts as false.
        String yesterday = DataKeyUtil.getDBKey(context, "yesterday");
        String currentDay = DateUtil.getNowDateMo();

        boolean isNextDay = false;
        try {
            isNextDay = DateUtil.isDateAfter(yesterday, currentDay);
        } catch (Exception e) {
        }
        if (isNextDay) {
            DataKeyUtil.setDBKey(context, "oneday_log", "N");
        }

        boolean hasTransmissionLog = !("N".equals(DataKeyUtil.getDBKey(context, "oneday_log"))) ? true : false;
        if (hasTransmissionLog) {
            // An empty stored date is replaced by today and saved, so CollectLog starts from
            // today.
            if (yesterday.equals("")) {
                yesterday = DateUtil.getNowDateMo();
                DataKeyUtil.setDBKey(context, "yesterday", yesterday);
            }

            new CollectLog(context).request(yesterday, null);
        }
    }

    /**
     * A HandlerThread whose handler feeds each step's result back to itself. "what" 1 waits for a
     * push token, 3 requests the certificate, a result with "what" 5 quits the looper, and any
     * other result is posted again.
     */
    private class DeviceCertHandler extends HandlerThread implements Handler.Callback {

        private final APIManager.APICallback callback;

        private Handler handler;

        public DeviceCertHandler(String threadName, APIManager.APICallback pCallback) {
            super(threadName);
            callback = pCallback;
            start();
        }

        @Override
        public boolean handleMessage(Message msg) {
            Message resultMessage = new Message();
            switch (msg.what) {
                case 1:
                    resultMessage = waitForToken(msg.obj != null ? (JSONObject) msg.obj : null, msg.what);
                    break;
                case 3:
                    resultMessage = requestCertificate(msg.obj != null ? (JSONObject) msg.obj : null);
                    break;
                default:
                    if (resultMessage != null && resultMessage.obj != null) {
                        CLog.e(resultMessage.obj.toString());
                    }
                    resultMessage.what = 5;
            }

            if (resultMessage.what == 5 || resultMessage == null) {
                quitLooper();
            } else {
                handler.sendMessage(resultMessage);
            }

            // Returning false lets Handler's own handleMessage run as well; for a plain Handler it
            // does nothing.
            return false;
        }

        /**
         * Posts a message with the given "what"; only 1 leads to waitForToken.
         */
        public void reqToken(JSONObject pUserData, int pWhat) {
            Message message = handler.obtainMessage(pWhat);
            message.obj = pUserData;

            message.sendToTarget();
        }

        public void reqCert(JSONObject pParam) {
            Message message = handler.obtainMessage(3);
            message.obj = pParam;

            message.sendToTarget();
        }

        private Message requestCertificate(JSONObject param) {
            Message sendMsg = new Message();
            sendMsg.what = 5;

            // A customer id that differs from the one saved by the last successful certificate
            // wipes the database before the body is built.
            if (!APMSUtil.getCustId(context).equals(DataKeyUtil.getDBKey(context, "logined_cust_id"))) {
                CLog.i("DeviceCert:new user");
                apmsDb.deleteAll();
            }

            boolean created = PhoneState.createDeviceToken(context);
            CLog.i("Device Cert request get UUID : " + ((created) ? "Created" : "Exists"));

            // When the push token is empty or "noToken", "registration_id" is set to "noToken" and
            // an FCM token request starts. The certificate call does not wait for it, so the body
            // carries whatever token exists at that moment.
            if (StringUtil.isEmpty(APMSUtil.getGCMToken(context)) || APMSUtil.getGCMToken(context).equals("noToken")) {
                CLog.i("DeviceCert:no push token");

                DataKeyUtil.setDBKey(context, "registration_id", "noToken");
                new FCMRequestToken(context, APMSUtil.getGCMProjectId(context), new FCMRequestToken.Callback() {
                    @Override
                    public void callback(boolean success, String token) {
                        if (success) {
                            if (!TextUtils.isEmpty(token)) {
                                CLog.i("requestToken " + token);
                            }
                        }
                    }
                }).execute();
            }

            try {
                DeviceCert.this.apiManager.call("deviceCert.m", getParam(param), new APIManager.APICallback() {
                    @Override
                    public void response(String resultCode, JSONObject object) {
                        if ("000".equals(resultCode)) {
                            APMSUtil.setDeviceCertStatus(context, "devicecert_complete");
                            saveResponse(object);
                        }

                        if (callback != null) callback.response(resultCode, object);
                    }
                });
            } catch (Exception e) {
                // The exception message is kept in obj, and handleMessage logs it on the next
                // step.
                sendMsg.obj = e.getMessage();
            } finally {
                return sendMsg;
            }
        }

        /**
         * Checks up to CHECK_MAX_COUNT times, sleeping 2 s after each miss, until the token is
         * neither empty nor "noToken". A token that arrives at 5 s is found on the fourth check,
         * at 6 s. An interrupt sets "what" to 5 but polling goes on; handleMessage quits once the
         * loop ends.
         */
        private Message waitForToken(JSONObject param, int what) {
            Message sendMsg = new Message();
            int count = 0;
            while (true) {
                if (count >= CHECK_MAX_COUNT
                        || !(StringUtil.isEmpty(APMSUtil.getGCMToken(context)) || "noToken".equals(APMSUtil.getGCMToken(context)))) {
                    break;
                } else {
                    sendMsg = waitBeforeRetry(sendMsg);
                    count++;
                }
            }

            return sendMsg;
        }

        private Message waitBeforeRetry(Message message) {
            try {
                CLog.d("Token null");
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                message.obj = e.getMessage();
                message.what = 5;
            }

            return message;
        }

        // 위치 정보 가져오기 위한 조건
        public Criteria getCriteria(int accuracy) {
            // Returns a new Criteria on each call; only the accuracy comes from the caller.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(accuracy); // 정확도
            criteria.setPowerRequirement(Criteria.POWER_HIGH); // 전원 소비량
            criteria.setAltitudeRequired(false); // 고도, 높이 값을 얻어 오는지
            criteria.setBearingRequired(false); // provider 가 방향 정보를 제공하는지
            criteria.setSpeedRequired(true); // 속도 정보를 얻어 오는지
            criteria.setCostAllowed(true); // 위치 정보를 얻어 오는데 돈이 들 수 있는지
            return criteria;
        }

        public void initLooper() {
            handler = new Handler(getLooper(), this);
        }

        /**
         * removeCallbacks drops any posts of this thread object as a Runnable, and quit discards
         * the queued messages and ends the thread's run.
         */
        private void quitLooper() {
            handler.removeCallbacks(this);
            handler.getLooper().quit();
        }
    }

}
