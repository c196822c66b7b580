// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** The state of an exercise session. */
public enum ExerciseState {
    PREPARING, USER_STARTING, ACTIVE, USER_PAUSED, USER_ENDED, TERMINATED;

    public boolean isEnded() { return this == USER_ENDED || this == TERMINATED; }

    public boolean isPaused() { return this == USER_PAUSED; }
}
