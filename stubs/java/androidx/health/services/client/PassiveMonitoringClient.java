// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import android.content.Context;
import android.content.Intent;
import androidx.health.services.client.data.DataPoint;
import androidx.health.services.client.data.PassiveMonitoringConfig;
import androidx.health.services.client.data.PassiveMonitoringUpdate;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

/** Background data: the registered types go to the callback or, without one, as ACTION_DATA to the config's receiver. */
public final class PassiveMonitoringClient {
    private final Context context;
    private PassiveMonitoringConfig config;
    private PassiveMonitoringCallback callback;

    PassiveMonitoringClient(Context context) { this.context = context; }

    public ListenableFuture<Void> registerDataCallback(PassiveMonitoringConfig config, PassiveMonitoringCallback callback) {
        this.config = config;
        this.callback = callback;
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> unregisterDataCallback() {
        config = null;
        callback = null;
        return HealthServicesClient.answer(null);
    }

    void onSensorData(List<DataPoint> points) {
        if (config == null) return;
        List<DataPoint> wanted = new ArrayList<>();
        for (DataPoint p : points) if (config.getDataTypes().contains(p.getDataType())) wanted.add(p);
        if (wanted.isEmpty()) return;
        PassiveMonitoringUpdate update = new PassiveMonitoringUpdate(wanted);
        // As Health Services does: the callback takes priority while the app is alive; else the intent to the receiver.
        if (callback != null) callback.onPassiveMonitoringUpdate(update);
        else if (config.getComponentName() != null) {
            context.sendBroadcast(update.putToIntent(new Intent()).setComponent(config.getComponentName()));
        }
    }
}
