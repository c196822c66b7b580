/*
 * Static helpers that read device, app, network and identity details, fresh from system services
 * on each call, since the class keeps no state of its own. The device token flow runs through
 * createDeviceToken or getGlobalDeviceToken. They read the stored UUID through APMSUtil and
 * consult the enable_ApmsUUID property via ProPertiesFileUtil. They then build a value from the
 * Android ID, or also from telephony IDs when READ_PHONE_STATE is granted, and store it back with
 * APMSUtil.setUUID. Network helpers prefer Wi-Fi over mobile and walk the network interfaces for
 * an address, while the display helpers report screen size in pixels or dp.
 */
package com.valtarel.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class PhoneState {

    /**
     * SDK 버전 7 이상 여부 Check
     */
    public static boolean isAvailablePush() {
        boolean check = true;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // The cut-off is API level 7: level 6 gives false and level 7 or later gives true.
            if (sdkVersion >= 7) {
                check = true;
            } else {
                check = false;
            }
        } catch (Exception e) {
            check = false;
        }
        return check;
    }

    /**
     * SDK 버전 16 이상 여부 Check
     */
    public static boolean isNotificationNewStyle() {
        boolean check = true;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // The cut-off is API level 16: level 15 gives false and level 16 or later gives true.
            if (sdkVersion >= 16) {
                check = true;
            } else {
                check = false;
            }
        } catch (Exception e) {
            check = false;
        }
        return check;
    }

    /**
     * 기기가 연결된 3G 가용가능 여부
     *
     * @param ct Context
     * @return 연결 사용가능 여부(true:접속가능, false:접속불가능)
     */
    public static boolean get3GState(Context ct) {
        ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile info is null on devices with no mobile network, which counts as not
        // connected; a link that is still connecting counts as available.
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo != null && mobileInfo.isConnectedOrConnecting();
    }

    /**
     * 기기가 연결된 WIFI 가용가능 여부
     *
     * @param ct Context
     * @return 연결 사용가능 여부(true:접속가능, false:접속불가능)
     */
    public static boolean getWifiState(Context ct) {
        ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi link that is still connecting counts as available, not only a fully connected
        // one.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    }

    /**
     * Android Version Open API, Build의 값을 이용
     */
    public static String getOsVersion() {
        String osVersion = "";
        try {
            // RELEASE is the user-visible version string; if reading it fails, the empty default
            // is returned.
            Build.VERSION osVersionInfo = new Build.VERSION();
            osVersion = osVersionInfo.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }

    /**
     * AppVersion method
     *
     * @param appCon Context
     * @return String AppVersion
     */

    public static String getAppVersion(Context appCon) {
        try {
            // Looks up this app's own package, so NameNotFoundException is the only handled
            // failure and maps to the literal "unknown".
            PackageInfo info = appCon.getPackageManager().getPackageInfo(appCon.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
    }


    /**
     * App VersionCode method
     *
     * @param context Context
     * @return int AppVersionCode
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException, so 0 doubles as the error value.
        return 0;
    }

    /**
     * 기기 모델명 정보 return
     *
     * @return 기기 모델명(String)
     */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * 디바이스 아이디 전달 Method
     *
     * @param ctx 어플리케이션 Context
     * @return 디바이스 아이디
     */
    public static String getDeviceId(Context ctx) {
        String deviceId = "";
        try {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager can return null here, and any exception leaves the empty string, so
            // callers must handle both null and "".
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 저장된 UUID가 없으면 권한 여부에 따라 UUID 생성 후 저장
     */
    @Deprecated
    public static String getGlobalDeviceToken(Context context) {
        String Rtn_UUID = "";
        try {
            // A non-blank stored UUID wins and is returned unchanged, so the generation below runs
            // only when nothing usable is stored.
            String Org_UUID = APMSUtil.getUUID(context);
            if (Org_UUID.trim().length() > 0) {
                return Org_UUID;
            }
            // The property reads as "" when absent, so an unset enable_ApmsUUID behaves like "Y";
            // any other value skips generation and returns "" without storing anything.
            String sSecParam = ProPertiesFileUtil.getString(context, "enable_ApmsUUID").trim();
            String activeUUID = "";
            if (sSecParam.equals("Y") || sSecParam.isEmpty()) {
                String key = "enable_ApmsUUID";
                CLog.i(String.format("%s %s", key, "Y"));
                // With READ_PHONE_STATE the token mixes the Android ID, device ID and SIM serial;
                // without it only the Android ID is used, so the same device can get different
                // tokens depending on the permission.
                int perCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (perCheck == PackageManager.PERMISSION_GRANTED) {
                    CLog.i("PERMISSION_GRANTED");
                    activeUUID = getTelephonyUuid(context);
                } else {
                    CLog.i("PERMISSION_DENIED");
                    activeUUID = getAndroidIdUuid(context);
                }
                // Writes through APMSUtil only when the new value differs from the one read at the
                // start.
                if (!Org_UUID.equals(activeUUID)) {
                    CLog.i("ChangeNewUUID : " + activeUUID);
                    APMSUtil.setUUID(context, activeUUID);
                }
                Rtn_UUID = activeUUID;
            }
        } catch (Exception e) {
            // On any exception the method returns whatever Rtn_UUID held, which is "" unless
            // generation had already finished.
            e.printStackTrace();
        }
        return Rtn_UUID;
    }

    /**
     * UUID exist check
     * return true : Create New UUID, false : exist UUID
     */
    public static boolean createDeviceToken(Context context) {
        String strOldUUID = APMSUtil.getUUID(context);
        // A trimmed stored value of two or more characters counts as existing; a blank or
        // single-character value is regenerated.
        if (strOldUUID.trim().length() > 1) {
            CLog.i("strOldUUID is exists, strOldUUID : " + strOldUUID);
            return false;
        }
        String sSecParam = ProPertiesFileUtil.getString(context, "enable_ApmsUUID").trim();
        // Only the literal "N" disables creation; an empty or any other value enables it.
        if (!sSecParam.equals("N")) {
            // Returns true only when a different value was written; for example, an empty result
            // when the stored value is also empty leaves storage untouched and returns false.
            String strTempUUID = PhoneState.getHashedAndroidIdUuid(context);
            if (strOldUUID.equals(strTempUUID)) {
                return false;
            } else {
                CLog.i("ChangeNewUUID : " + strTempUUID);
                APMSUtil.setUUID(context, strTempUUID);
                return true;
            }
        } else {
            return false;
        }
    }

    /*
     * Serial Number 가져오기
     */
    @SuppressLint("HardwareIds")
    private static String getSerialNumber() {
        // When Build.SERIAL reports "unknown", it is mapped to "", so the caller hashes an empty
        // string instead.
        String result = Build.SERIAL.equals("unknown") ? "" : Build.SERIAL;
        return result;
    }

    /**
     * Builds a token from hashes of the Android ID, device ID and SIM serial; both callers check
     * READ_PHONE_STATE before calling it.
     */
    private static String getTelephonyUuid(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Android ID
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //The 64 bit ID
        String deviceid = "" + tm.getDeviceId();

        // USIM SerialNo
        String simSerialNo = "" + tm.getSimSerialNumber();

        // The high 64 bits are the Android ID hash; the low 64 bits are the device ID hash shifted
        // left by 32 and OR-ed with the SIM serial hash.
        UUID uuid = new UUID(androidId.hashCode(), ((long) deviceid.hashCode() << 32) | simSerialNo.hashCode());

        String strUUID = uuid.toString();
        // UUID.toString gives 36 characters (32 hex digits and 4 hyphens), so the fill count is 0
        // and the zero padding only acts on a shorter string.
        int iFillLength = 36 - strUUID.length();

        StringBuilder sb = new StringBuilder();
        sb.append(uuid.toString());

        for (int k = 0; k < iFillLength; k++) {
            sb.append("0");
        }

        return sb.toString();

    }

    /**
     * 안드로이드 단말의 Loopback이 아닌 첫 IP 정보 return
     *
     * @return IP 정보, 없으면 null
     * @throws SocketException
     */
    public static String getLocalIpAddress() throws SocketException {
        // Returns the first non-loopback address in the platform's enumeration order, which may be
        // IPv6 and may come from any interface, not only the active one; it returns null when
        // there is none.
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                .hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                    .hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString();
                }
            }
        }
        return null;
    }

    private static String getAndroidIdUuid(Context context) {
        String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StringBuilder sb = new StringBuilder();
        UUID deviceUuid = null;
        try {
            // Any Android ID other than this fixed value becomes a name-based (MD5, version 3)
            // UUID of its UTF-8 bytes, so the same ID always gives the same token.
            if (!"9774d56d682e549c".equals(strAndroidID)) {
                deviceUuid = UUID.nameUUIDFromBytes(strAndroidID.getBytes("utf8"));
            } else {
                CLog.w("Not Support Devices Create androidID");
                // For the fixed value, API 25 (N_MR1) and below mix the Android ID hash with the
                // serial and model hashes; newer levels leave deviceUuid null, so the method
                // returns "".
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    String strDevice = "" + getDeviceName();
                    String strSerialNo = "" + getSerialNumber();

                    deviceUuid = new UUID(strAndroidID.hashCode(), ((long) strSerialNo.hashCode() << 32) | strDevice.hashCode());
                } else {
                    CLog.e("Not Support Devices Create UUID");
                }
            }

            if (deviceUuid == null) {
                return "";
            }

            String strUUID = deviceUuid.toString();
            int iFillLength = 36 - strUUID.length();

            sb.append(deviceUuid.toString());

            for (int k = 0; k < iFillLength; k++) {
                sb.append("0");
            }

        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
            // "utf8" is an accepted charset alias, so this branch returns "" only if the encoding
            // lookup fails.
            return "";
        }
        return sb.toString();
    }

    /**
     * Same Android ID rule as getAndroidIdUuid. For the special value it falls back to
     * getTelephonyUuid instead of model and serial, or to getAndroidIdUuid without READ_PHONE_STATE.
     */
    private static String getHashedAndroidIdUuid(Context context) {
        String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StringBuilder sb = new StringBuilder();

        try {
            if (!"9774d56d682e549c".equals(strAndroidID)) {
                UUID deviceUuid = UUID.nameUUIDFromBytes(strAndroidID.getBytes("utf8"));

                if (deviceUuid == null) {
                    return "";
                }

                String strUUID = deviceUuid.toString();
                int iFillLength = 36 - strUUID.length();

                sb.append(deviceUuid.toString());

                for (int k = 0; k < iFillLength; k++) {
                    sb.append("0");
                }

                // This is the same 36-character padding step as the other builders, so each
                // non-empty token has the same length.
                return sb.toString();
            } else {
                CLog.w("Not Support Devices Create androidID");
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return getAndroidIdUuid(context);
                }
                return getTelephonyUuid(context);
            }
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
            return "";
        }
    }


    /**
     * WIFI 또는 모바일 연결의 IP 정보 return
     */
    public static String checkAvailableConnection(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi is checked before mobile, so a device with both reports the Wi-Fi address;
        // isAvailable means connectivity is possible, not that the link is connected.
        if (wifiInfo.isAvailable()) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return Formatter.formatIpAddress(ipAddress);
        } else if (mobileInfo != null && mobileInfo.isAvailable()) {
            // On mobile the address comes from the interface walk, whose first non-loopback hit
            // may belong to any interface.
            return getFallbackIpAddress();
        } else {
            // Status messages come back in place of an address, so a result is not always an IP
            // string.
            return "No Network Available";
        }
    }


    private static String getFallbackIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (final InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            // Unlike getLocalIpAddress, this reports errors and an empty interface list as message
            // strings and never returns null.
            return "ERROR Obtaining IP";
        }

        return "No IP Available";
    }

    /**
     * Root Check 결과
     */
    public static String checkRooting() {
        try {
            // exec succeeds only if an "su" executable can be found and started, and the process
            // is destroyed at once, so only the launch is tested; any exception means "N".
            Process suProcess = Runtime.getRuntime().exec("su");
            suProcess.destroy();
            return "Y";
        } catch (Exception e) {
            return "N";
        }
    }

    /**
     * 전화번호 return
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
            // Converts the number to local form: "+821012345678" becomes "01012345678" and
            // "010-1234-5678" becomes "01012345678"; a null line number throws inside replace, is
            // caught, and gives "".
            phoneNumber = phoneNumber.replace("+82", "0").replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return phoneNumber;
    }

    /**
     * Tablet 확인
     */
    public static boolean getTabletFlag(Context context) {
        // screenLayout packs several fields together; masking with SCREENLAYOUT_SIZE_MASK isolates
        // the size bucket, and only the large and xlarge buckets count as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * 화면 크기 정보 추출(pixels)
     *
     * @param ac Activity
     * @return int[] deviceSize (0:Width, 1:Height)
     */
    public static int[] getDeviceSize(Activity ac) {
        Display display = ac.getWindowManager().getDefaultDisplay();
        // These are raw pixels; unlike the Context overload, no density scaling is applied.
        int iWidth = display.getWidth();
        int iHeight = display.getHeight();
        int[] deviceSize = {iWidth, iHeight};
        return deviceSize;
    }

    /**
     * 화면 크기 정보 추출(dpi)
     *
     * @param context context
     * @return int[] deviceSize (0:Width, 1:Height)
     */
    public static int[] getDeviceSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density gives dp, then the cast truncates: 1080 px at density 2.625 is
        // 411.43, stored as 411.
        int localWidth = (int) (Float.parseFloat("" + displayMetrics.widthPixels) / displayMetrics.density);
        int localHeight = (int) (Float.parseFloat("" + displayMetrics.heightPixels) / displayMetrics.density);

        int[] deviceSize = {localWidth, localHeight};
        return deviceSize;
    }

}
