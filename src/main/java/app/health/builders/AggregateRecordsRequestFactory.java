/*
 * Creates a new Health Connect aggregate-records request builder bound to the given time range
 * filter on every call.
 */
package app.health.builders;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.TimeRangeFilter;

public abstract class AggregateRecordsRequestFactory {
    public static AggregateRecordsRequest.Builder newBuilder(TimeRangeFilter filter) {
        return new AggregateRecordsRequest.Builder<>(filter);
    }
}
