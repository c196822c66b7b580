// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import androidx.health.services.client.data.Availability;
import androidx.health.services.client.data.DataType;
import androidx.health.services.client.data.ExerciseLapSummary;
import androidx.health.services.client.data.ExerciseUpdate;

/** Receives the updates of the app's exercise. */
public interface ExerciseUpdateListener {
    void onExerciseUpdate(ExerciseUpdate update);

    void onLapSummary(ExerciseLapSummary lapSummary);

    void onAvailabilityChanged(DataType dataType, Availability availability);
}
