// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import java.io.Serializable;
import java.time.Duration;

/** A value of one DataType over [start, end], as durations since boot. */
public final class DataPoint implements Serializable {
    private final DataType dataType;
    private final Value value;
    private final Duration startDurationFromBoot;
    private final Duration endDurationFromBoot;

    public DataPoint(DataType dataType, Value value, Duration startDurationFromBoot, Duration endDurationFromBoot) {
        this.dataType = dataType;
        this.value = value;
        this.startDurationFromBoot = startDurationFromBoot;
        this.endDurationFromBoot = endDurationFromBoot;
    }

    public DataType getDataType() { return dataType; }

    public Value getValue() { return value; }

    public Duration getStartDurationFromBoot() { return startDurationFromBoot; }

    public Duration getEndDurationFromBoot() { return endDurationFromBoot; }

    @Override public String toString() { return "DataPoint(" + dataType + "=" + value + ", end=" + endDurationFromBoot + ")"; }
}
