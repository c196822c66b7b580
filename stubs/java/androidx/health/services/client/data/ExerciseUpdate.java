// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import java.time.Duration;
import java.util.Map;

/** One update of an exercise: its state, active time and the newest metrics. */
public final class ExerciseUpdate {
    private final ExerciseState state;
    private final Duration activeDuration;
    private final Map<DataType, java.util.List<DataPoint>> latestMetrics;
    private final Map<DataType, AggregateDataPoint> latestAggregateMetrics;

    public ExerciseUpdate(ExerciseState state, Duration activeDuration, Map<DataType, java.util.List<DataPoint>> latestMetrics,
                          Map<DataType, AggregateDataPoint> latestAggregateMetrics) {
        this.state = state;
        this.activeDuration = activeDuration;
        this.latestMetrics = latestMetrics;
        this.latestAggregateMetrics = latestAggregateMetrics;
    }

    public ExerciseState getState() { return state; }

    public Duration getActiveDuration() { return activeDuration; }

    public Map<DataType, java.util.List<DataPoint>> getLatestMetrics() { return latestMetrics; }

    public Map<DataType, AggregateDataPoint> getLatestAggregateMetrics() { return latestAggregateMetrics; }
}
