// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** Who owns the exercise in progress, if any. */
public final class ExerciseTrackedStatus {
    public static final int OTHER_APP_IN_PROGRESS = 1;
    public static final int OWNED_EXERCISE_IN_PROGRESS = 2;
    public static final int NO_EXERCISE_IN_PROGRESS = 3;

    private ExerciseTrackedStatus() {}
}
