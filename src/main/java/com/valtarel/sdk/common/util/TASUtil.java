/*
 * Static helpers that gather device and environment details as strings: properties-file settings,
 * carrier, locale, battery state, board and brand. The class also provides a per-process random
 * session id and two byte converters. Property lookups go through ProPertiesFileUtil, which
 * rereads the asset on each call, and the channel key falls back to the value stored through
 * DataKeyUtil. The property getters catch their own exceptions and return "", while the telephony,
 * locale and battery readers let failures propagate.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtarel.sdk.IAPMSConsts;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class TASUtil implements IAPMSConsts {

    /**
     * Each index is a 4-bit value from 0 to 15, so each nibble maps to one uppercase hex
     * character.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    /**
     * Cached by getSSID for the life of the process and never persisted, so a restart yields a new
     * id.
     */
    private static String ssid;

    /**
     * 채널 키
     */
    public static void setChannelKey(Context c, String key) {
        DataKeyUtil.setDBKey(c, "tas_channel_key", key);
    }

    /**
     * 채널 키
     */
    public static String getChannelKey(Context c) {
        String channelKey = "";
        try {
            channelKey = ProPertiesFileUtil.getString(c, "tas_channel_key");
            // The properties asset takes precedence, so a key written by setChannelKey is read
            // only when the asset has no tas_channel_key.
            if (!StringUtil.isEmpty(channelKey)) {
                return channelKey;
            } else {
                channelKey = DataKeyUtil.getDBKey(c, "tas_channel_key");
                return channelKey;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * server defined url
     */
    public static String getServerUrl(Context c) {
        String serverUrl = "";
        try {
            serverUrl = ProPertiesFileUtil.getString(c, "tas_server_url");
            if (serverUrl == null || serverUrl.equals("")) {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return serverUrl;
    }
    
    /**
     * image name
     */
    public static String getImageName(Context c) {
        String image = "";
        try {
        	image = ProPertiesFileUtil.getString(c, "tas_image_name");
            if (image == null || image.equals("")) {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return image;
    }

    /**
     * operator
     */
    public static String getOperatorName(Context c) {
        String operatorName;
        TelephonyManager t = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        operatorName = t.getNetworkOperatorName();
        // A null name becomes "none"; an empty name is returned as "".
        if (operatorName == null) operatorName = "none";
        return operatorName;
    }

    /**
     * Locale 정보
     */
    public static String getLocale(Context c) {
        Configuration config = c.getResources().getConfiguration();
        Locale sysLocale = null;
        // Language "en" and country "US" give "en-US"; a locale with no country gives a trailing
        // dash, such as "en-".
        sysLocale = config.locale;
        String country = sysLocale.getCountry();
        String lang = sysLocale.getLanguage();
        return lang + "-" + country;
    }

    /**
     * 배터리 잔량
     */
    public static String getBatteryPercentage(Context c) {
        // Passing a null receiver reads the sticky battery broadcast once without registering
        // anything, so there is nothing to unregister.
        Intent intent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Computes level over scale times 100, truncated: level 45 of scale 100 gives "45%", and
        // level 7 of scale 9 gives 77.7, shown as "77%".
        return (int) ((current / (float) total) * 100) + "%";
    }

    /**
     * 배터리 타입
     */
    public static String getBatteryType(Context c) {
        Intent intent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        String battStatus;
        // Maps the charging status to one of five fixed labels; the last one is the fallback for
        // any other status.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
            battStatus = "\ucda9\uc804\uc911";
        else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
            battStatus = "\ubc30\ud130\ub9ac \uc0ac\uc6a9\uc911";
        else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            battStatus = "\ucda9\uc804\ub418\uc9c0 \uc54a\uc74c";
        else if (status == BatteryManager.BATTERY_STATUS_FULL) battStatus = "\ucda9\uc804\uc644\ub8cc";
        else battStatus = "\uc54c\uc218\uc5c6\uc74c";
        // plugged is a bit set: exactly USB or exactly AC gets its name, both bits together give
        // "AC and USB", 0 gives "Unplugged", and any other value, such as the wireless flag, gives
        // "Unknown". The status label is then appended after a space.
        String strStatus = (plugged == BatteryManager.BATTERY_PLUGGED_USB ? "USB" :
                (plugged == BatteryManager.BATTERY_PLUGGED_AC ? "AC" :
                        (plugged == (BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB) ? "AC and USB" :
                                (plugged == 0 ? "Unplugged" : "Unknown"))));
        strStatus += " " + battStatus;
        return strStatus;
    }

    /**
     * 보드 명
     */
    public static String getBoardName() {
        return Build.BOARD;
    }

    /**
     * Brand 명
     */
    public static String getBrandName() {
        return Build.BRAND;
    }

    /**
     * SSID 생성
     */
    public static String getSSID() {
        // Created on the first call and reused afterwards, so callers in the same process share
        // one random UUID string.
        if (ssid == null) {
            ssid = UUID.randomUUID().toString();
        }
        return ssid;
    }

    /**
     * byte 형식을 ArrayList 형식으로 변환
     */
    public static ArrayList byteToArrayList(byte[] bytes) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        try {
            // The constructor reads and checks the stream header; a bad or empty header throws
            // IOException, which is caught outside, and the method returns null.
            ObjectInputStream in = new ObjectInputStream(byteStream);
            ArrayList<String> array = new ArrayList<String>();
            try {
                Object packageName;
                // Reads objects one by one until a null object or the end of the data, and each
                // one must be a String; for example, bytes from writing "a" then "b" give ["a",
                // "b"].
                while ((packageName = in.readObject()) != null) {
                    array.add((String) packageName);
                }
            } catch (EOFException e) {
                // Reaching the end of the data is the normal way the loop stops.
                System.out.println("End of file reached.");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // any other error still yields the entries read so far
                return array;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking removes sign extension: byte -81 becomes 175 (0xAF), whose high nibble 10
            // gives 'A' and low nibble 15 gives 'F'; an empty array yields "".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }
}
