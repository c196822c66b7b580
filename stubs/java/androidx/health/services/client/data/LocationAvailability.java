// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

/** The availability of the location during an exercise. */
public enum LocationAvailability implements Availability {
    UNKNOWN, ACQUIRING, ACQUIRED_TETHERED, ACQUIRED_UNTETHERED, NO_GPS, UNAVAILABLE
}
