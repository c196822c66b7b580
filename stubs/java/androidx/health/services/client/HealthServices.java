// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import android.content.Context;

/** Entry point: the device's one Health Services client. */
public final class HealthServices {
    /** The device's sensor feed (played by the start): extras name a DataType and its value, e.g. HEART_RATE_BPM=120,
     *  DISTANCE=15 (meters since the last sample), TOTAL_CALORIES=2 (kcal since the last sample), LOCATION=37.56,126.97. */
    public static final String ACTION_SENSOR_DATA = "androidx.health.services.SENSOR_DATA";

    private static HealthServicesClient client;
    private static Context owner;

    private HealthServices() {}

    public static synchronized HealthServicesClient getClient(Context context) {
        if (owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            client = new HealthServicesClient(owner);
        }
        return client;
    }
}
