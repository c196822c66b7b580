// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import java.io.Serializable;
import java.util.Arrays;

/** One measured value: a number, or an array (a location is latitude, longitude). */
public final class Value implements Serializable {
    private final double[] values;

    private Value(double... values) { this.values = values; }

    public static Value ofDouble(double v) { return new Value(v); }

    public static Value ofLong(long v) { return new Value(v); }

    public static Value ofDoubleArray(double... v) { return new Value(v); }

    public double asDouble() { return values[0]; }

    public long asLong() { return (long) values[0]; }

    public double[] asDoubleArray() { return values.clone(); }

    @Override public String toString() { return values.length == 1 ? String.valueOf(values[0]) : Arrays.toString(values); }
}
