// Stand-in for the valtarel push SDK's DataKeyUtil (vendor class not in the tree), written from its
// callers across com.valtarel.sdk (the DB_* keys of IAPMSConsts).
package com.valtarel.sdk.common.util;

import android.content.Context;

/** The SDK's stored settings ("DB keys"), kept in its preference file. A missing key reads "". */
public class DataKeyUtil {

    public static String getDBKey(Context context, String key) {
        return new Prefs(context).getString(key);
    }

    public static void setDBKey(Context context, String key, String value) {
        new Prefs(context).putString(key, value);
    }
}
