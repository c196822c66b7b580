// Stand-in for the valtarel push SDK's CLog (vendor class not in the tree), written from its
// callers across com.valtarel.sdk.
package com.valtarel.sdk.common.util;

import android.util.Log;

/** The SDK's log, tag "APMS". A null message is logged as "null". */
public class CLog {

    private static final String TAG = "APMS";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
