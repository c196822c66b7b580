// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** A finished lap of an exercise. */
public final class ExerciseLapSummary {
    private final int lapCount;

    public ExerciseLapSummary(int lapCount) { this.lapCount = lapCount; }

    public int getLapCount() { return lapCount; }
}
