/*
 * Wraps one SharedPreferences file, "pref_pms", with typed getters and setters. Each put goes
 * through a single Editor created in the constructor and commits right away, so the value is on
 * disk when the call returns. Getters never throw: on failure, numeric getters without a default
 * return -1, getBoolean returns false and getString returns "". Doubles are kept as strings, so
 * putDouble and getDouble must be used as a pair.
 */
package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.valtarel.sdk.IAPMSConsts;

public class Prefs implements IAPMSConsts {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    @TargetApi(11)
    public Prefs(Context context) {
        // MODE_MULTI_PROCESS asks the platform to recheck the file for changes made by other
        // processes when it is opened.
        preferences = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();
    }


    /**
     * SharedPreferences저장
     */
    public void putString(String key, String value) {
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit is synchronous and runs even if the put threw, writing whatever the shared editor
        // holds.
        editor.commit();
    }

    /**
     * SharedPreferences로부터 정보 Loading
     *
     * @return 결과값
     */
    public String getString(String key) {
        try {
            return preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * SharedPreferences저장
     */
    public void putInt(String key, int value) {
        try {
            editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * SharedPreferences로부터 정보 Loading
     *
     * @return 결과값
     */
    public int getInt(String key) {
        int def = -1;
        try {
            // A missing key returns -1, so a stored -1 and an absent key look the same.
            return preferences.getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getInt(String key, int def) {
        try {
            return preferences.getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            // On a read failure def is returned, e.g. when the key holds another type.
            return def;
        }
    }


    /**
     * SharedPreferences저장
     */
    public void putLong(String key, long value) {
        try {
            editor.putLong(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * SharedPreferences로부터 정보 Loading
     *
     * @return 결과값
     */
    public Long getLong(String key) {
        long def = -1;
        try {
            return preferences.getLong(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }


    /**
     * SharedPreferences저장
     */
    public void putBoolean(String key, boolean value) {
        try {
            editor.putBoolean(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * SharedPreferences로부터 정보 Loading
     *
     * @return 결과값
     */
    public Boolean getBoolean(String key) {
        boolean def = false;
        try {
            return preferences.getBoolean(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * SharedPreferences로부터 정보 Loading
     *
     * @return 결과값
     */
    public double getDouble(String key) {
        double def = 0;
        try {
            // A missing key parses the default "0" to 0.0, while text that is not a number, or a
            // key that holds a non-string, returns -1.0; for example, putDouble(k, 1.5) stores
            // "1.5" and reads back as 1.5.
            def = Double.parseDouble(preferences.getString(key, "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return -1.0;
        }
        return def;
    }

    /**
     * SharedPreferences저장 (문자열로 저장)
     */
    public void putDouble(String key, double values) {
        try {
            // Concatenation uses Double.toString, so values such as 1.0E10 or NaN are written in
            // that form and still parse back.
            editor.putString(key, "" + values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }
}
