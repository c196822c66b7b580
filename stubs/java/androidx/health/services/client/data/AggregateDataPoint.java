// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** A value aggregated over the whole exercise. */
public abstract class AggregateDataPoint {
    private final DataType dataType;

    protected AggregateDataPoint(DataType dataType) { this.dataType = dataType; }

    public DataType getDataType() { return dataType; }
}
