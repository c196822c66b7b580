/*
 * Starts a new Health Connect filtered read-records request builder for the record class passed
 * in, one per call.
 */
package app.health.builders;

import android.health.connect.ReadRecordsRequestUsingFilters;

public abstract class ReadRecordsRequestFactory {
    public static ReadRecordsRequestUsingFilters.Builder newBuilder(
            Class recordType) {
        return new ReadRecordsRequestUsingFilters.Builder<>(recordType);
    }
}
