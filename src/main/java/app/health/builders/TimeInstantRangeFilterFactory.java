/*
 * Returns a new, unconfigured Health Connect time-instant range filter builder on each call.
 */
package app.health.builders;

import android.health.connect.TimeInstantRangeFilter;

public abstract class TimeInstantRangeFilterFactory {
    public static TimeInstantRangeFilter.Builder newBuilder() {
        return new TimeInstantRangeFilter.Builder();
    }
}
