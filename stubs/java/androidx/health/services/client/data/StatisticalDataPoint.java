// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** Minimum, maximum and average of a sampled value (heart rate, speed). */
public final class StatisticalDataPoint extends AggregateDataPoint {
    private final Value min, max, average;

    public StatisticalDataPoint(DataType dataType, Value min, Value max, Value average) {
        super(dataType);
        this.min = min;
        this.max = max;
        this.average = average;
    }

    public Value getMin() { return min; }

    public Value getMax() { return max; }

    public Value getAverage() { return average; }
}
