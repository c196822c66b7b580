// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import java.io.Serializable;

/** A kind of measurement, named as in Health Services. */
public final class DataType implements Serializable {
    public static final DataType HEART_RATE_BPM = new DataType("HEART_RATE_BPM");
    public static final DataType SPEED = new DataType("SPEED");
    public static final DataType LOCATION = new DataType("LOCATION");
    public static final DataType DISTANCE = new DataType("DISTANCE");
    public static final DataType TOTAL_CALORIES = new DataType("TOTAL_CALORIES");
    public static final DataType STEPS = new DataType("STEPS");
    public static final DataType FLOORS = new DataType("FLOORS");
    public static final DataType ELEVATION_GAIN = new DataType("ELEVATION_GAIN");
    public static final DataType DAILY_STEPS = new DataType("DAILY_STEPS");
    public static final DataType DAILY_DISTANCE = new DataType("DAILY_DISTANCE");
    public static final DataType DAILY_CALORIES = new DataType("DAILY_CALORIES");
    public static final DataType DAILY_FLOORS = new DataType("DAILY_FLOORS");
    public static final DataType[] ALL = {HEART_RATE_BPM, SPEED, LOCATION, DISTANCE, TOTAL_CALORIES, STEPS, FLOORS,
            ELEVATION_GAIN, DAILY_STEPS, DAILY_DISTANCE, DAILY_CALORIES, DAILY_FLOORS};

    private final String name;

    private DataType(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public boolean equals(Object o) { return o instanceof DataType && ((DataType) o).name.equals(name); }

    @Override public int hashCode() { return name.hashCode(); }

    @Override public String toString() { return name; }
}
