// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client.data;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

/** Background data points, delivered to a callback or, as an intent, to the app's receiver. */
public final class PassiveMonitoringUpdate {
    public static final String ACTION_DATA = "hs.passivemonitoring.DATA";
    static final String EXTRA_DATA_POINTS = "hs.passivemonitoring.DATA_POINTS";

    private final List<DataPoint> dataPoints;

    public PassiveMonitoringUpdate(List<DataPoint> dataPoints) { this.dataPoints = dataPoints; }

    public List<DataPoint> getDataPoints() { return dataPoints; }

    /** The update an ACTION_DATA intent carries, or null for any other intent. */
    @SuppressWarnings("unchecked")
    public static PassiveMonitoringUpdate fromIntent(Intent intent) {
        if (!ACTION_DATA.equals(intent.getAction()) || !intent.hasExtra(EXTRA_DATA_POINTS)) return null;
        return new PassiveMonitoringUpdate((List<DataPoint>) intent.getSerializableExtra(EXTRA_DATA_POINTS));
    }

    public Intent putToIntent(Intent intent) {
        return intent.setAction(ACTION_DATA).putExtra(EXTRA_DATA_POINTS, new ArrayList<>(dataPoints));
    }
}
