// Stand-in for the valtarel push SDK's APMSUtil (vendor class not in the tree), written from its
// callers across com.valtarel.sdk and care.shp background/receiver/SHPPushReceiver.
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Settings of the push SDK. Server addresses and the app key come from assets/apms.properties,
 * falling back to the stored key of the same meaning (as TASUtil does for the channel key); the
 * values the server hands out (user id, key, flags, token) are stored keys.
 */
public class APMSUtil {

    private static String propertyOrKey(Context context, String property, String dbKey) {
        String value = ProPertiesFileUtil.getString(context, property);
        return StringUtil.isEmpty(value) ? DataKeyUtil.getDBKey(context, dbKey) : value;
    }

    /* servers and keys */

    /** The system property apms.serverUrl, where set, points the SDK at another server (a stand-in on this machine). */
    public static String getServerUrl(Context context) {
        return System.getProperty("apms.serverUrl", propertyOrKey(context, "api_server_url", "server_url"));
    }

    /** The MQTT broker: the ssl address when the server chose protocol "S", else the tcp one. */
    public static String getMQTTServerUrl(Context context) {
        if ("S".equals(DataKeyUtil.getDBKey(context, "private_protocol"))) {
            return propertyOrKey(context, "mqtt_server_url_ssl", "mqtt_server_ssl_url");
        }
        return propertyOrKey(context, "mqtt_server_url_tcp", "mqtt_server_tcp_url");
    }

    public static String getMQTTFlag(Context context) {
        return ProPertiesFileUtil.getString(context, "mqtt_flag");
    }

    public static String getApplicationKey(Context context) {
        return propertyOrKey(context, "app_key", "app_key");
    }

    public static String getGCMProjectId(Context context) {
        return ProPertiesFileUtil.getString(context, "gcm_project_id");
    }

    public static String getGCMToken(Context context) {
        return DataKeyUtil.getDBKey(context, "registration_id");
    }

    /* values handed out by the server */

    public static String getUUID(Context context) {
        return DataKeyUtil.getDBKey(context, "unique_id");
    }

    public static void setUUID(Context context, String uuid) {
        DataKeyUtil.setDBKey(context, "unique_id", uuid);
    }

    public static String getCustId(Context context) {
        return DataKeyUtil.getDBKey(context, "cust_id");
    }

    public static void setCustId(Context context, String custId) {
        DataKeyUtil.setDBKey(context, "cust_id", custId);
    }

    public static String getAppUserId(Context context) {
        return DataKeyUtil.getDBKey(context, "app_user_id");
    }

    public static void setAppUserId(Context context, String appUserId) {
        DataKeyUtil.setDBKey(context, "app_user_id", appUserId);
    }

    public static String getEncKey(Context context) {
        return DataKeyUtil.getDBKey(context, "enc_key");
    }

    public static void setEncKey(Context context, String encKey) {
        DataKeyUtil.setDBKey(context, "enc_key", encKey);
    }

    public static String getAppDenyFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "app_deny_flag");
    }

    public static void setAppDenyFlag(Context context, String flag) {
        DataKeyUtil.setDBKey(context, "app_deny_flag", flag);
    }

    public static void setAppTrackFlag(Context context, String flag) {
        DataKeyUtil.setDBKey(context, "app_track_flag", flag);
    }

    public static String getLicenseFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "license_flag");
    }

    public static void setLicenseFlag(Context context, String flag) {
        DataKeyUtil.setDBKey(context, "license_flag", flag);
    }

    public static String getSDKLockFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "sdk_lock_flag");
    }

    public static void setSDKLockFlag(Context context, String flag) {
        DataKeyUtil.setDBKey(context, "sdk_lock_flag", flag);
    }

    public static String getPrivateFlag(Context context) {
        return DataKeyUtil.getDBKey(context, "private_flag");
    }

    public static String getDeviceCertStatus(Context context) {
        return new Prefs(context).getString("pref_devicecert_status");
    }

    public static void setDeviceCertStatus(Context context, String status) {
        new Prefs(context).putString("pref_devicecert_status", status);
    }

    /* notification look */

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getTargetVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** The app's icon, used as the notification's small icon. */
    public static int getIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** The app's icon, used as the notification's large icon. */
    public static int getLargeIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** The notification accent colour. */
    public static String getNotiBackColor(Context context) {
        return "#000000";
    }

    /** The app's raw resource "noti_sound", or 0 when it has none (the default sound plays). */
    public static int getNotiSound(Context context) {
        return context.getResources().getIdentifier("noti_sound", "raw", context.getPackageName());
    }

    /** Text shown instead of the message in an image notification; "" keeps the message. */
    public static String getBigNotiContextMsg(Context context) {
        return DataKeyUtil.getDBKey(context, "big_noti_context_msg");
    }

    /** A text message is shown as a toast instead of the popup. */
    public static boolean getNotiOrPopup(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "notiorpopup_setting"));
    }

    /** The popup is shown only while the app is on top. */
    public static boolean getPopupActivity(Context context) {
        return "Y".equals(DataKeyUtil.getDBKey(context, "ispopup_activity"));
    }

    /** The asset script wrapped in a script tag, or "" when the app has no such asset. */
    public static String loadJsScript(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return "<script>" + out.toString("UTF-8") + "</script>";
        } catch (IOException e) {
            return "";
        }
    }

    /* read and click reports */

    /** {"msgId": msgId, "readDate": now (yyyyMMddHHmmss)}. */
    public static JSONObject getReadParam(String msgId) {
        JSONObject read = new JSONObject();
        try {
            read.put("msgId", msgId);
            read.put("readDate", DateUtil.getNowDate());
        } catch (JSONException e) {
            CLog.e(e.getMessage());
        }
        return read;
    }

    /** The JSON array stored under key; empty when nothing or no valid array is stored. */
    public static JSONArray arrayFromPrefs(Context context, String key) {
        String stored = new Prefs(context).getString(key);
        if (!StringUtil.isEmpty(stored)) {
            try {
                return new JSONArray(stored);
            } catch (JSONException e) {
                CLog.e(e.getMessage());
            }
        }
        return new JSONArray();
    }

    /** Adds item to the JSON array stored under key. */
    public static void arrayToPrefs(Context context, String key, JSONObject item) {
        JSONArray array = arrayFromPrefs(context, key);
        array.put(item);
        new Prefs(context).putString(key, array.toString());
    }

    /* location */

    /** The address lines of the place at lat/lng; empty when no address is found. */
    public static JSONArray getLocationFromGCS(Context context, double lat, double lng) {
        JSONArray lines = new JSONArray();
        try {
            List<Address> addresses = new Geocoder(context, Locale.KOREA).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.put(address.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
        return lines;
    }
}
