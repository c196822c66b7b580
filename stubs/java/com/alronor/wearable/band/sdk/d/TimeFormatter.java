// Stand-in for the PWB band SDK's d.TimeFormatter (vendor code not in the tree), written from its
// callers, the toString methods of core/item/SleepSyncItem, UrbanInfoSyncItem, UrbanPPGInfoSyncItem.
package com.alronor.wearable.band.sdk.d;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /** Local date and time, e.g. "2024-05-01 07:30:00". */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
