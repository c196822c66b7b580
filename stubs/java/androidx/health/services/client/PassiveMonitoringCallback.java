// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import androidx.health.services.client.data.PassiveMonitoringUpdate;

/** Receives background data points in the app's process. */
public interface PassiveMonitoringCallback {
    void onPassiveMonitoringUpdate(PassiveMonitoringUpdate update);
}
