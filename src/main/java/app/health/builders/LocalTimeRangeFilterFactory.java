/*
 * Returns a new, unconfigured Health Connect local-time range filter builder on each call.
 */
package app.health.builders;

import android.health.connect.LocalTimeRangeFilter;

public abstract class LocalTimeRangeFilterFactory {
    public static LocalTimeRangeFilter.Builder newBuilder() {
        return new LocalTimeRangeFilter.Builder();
    }
}
