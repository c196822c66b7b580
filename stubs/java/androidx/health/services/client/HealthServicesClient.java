// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.health.services.client.data.DataPoint;
import androidx.health.services.client.data.DataType;
import androidx.health.services.client.data.Value;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The client: its exercise and passive parts, fed by the device's sensor broadcast. */
public final class HealthServicesClient {
    private final ExerciseClient exerciseClient;
    private final PassiveMonitoringClient passiveMonitoringClient;

    HealthServicesClient(Context context) {
        exerciseClient = new ExerciseClient();
        passiveMonitoringClient = new PassiveMonitoringClient(context);
        BroadcastReceiver sensors = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                List<DataPoint> points = dataPoints(intent);
                if (points.isEmpty()) return;
                exerciseClient.onSensorData(points);
                passiveMonitoringClient.onSensorData(points);
            }
        };
        IntentFilter filter = new IntentFilter(HealthServices.ACTION_SENSOR_DATA);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(sensors, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(sensors, filter);
    }

    /** A device service answers later, on the main thread, not within the call. */
    static <T> ListenableFuture<T> answer(T value) {
        SettableFuture<T> future = SettableFuture.create();
        new Handler(Looper.getMainLooper()).post(() -> future.set(value));
        return future;
    }

    public ExerciseClient getExerciseClient() { return exerciseClient; }

    public PassiveMonitoringClient getPassiveMonitoringClient() { return passiveMonitoringClient; }

    /** One data point per extra that names a DataType; the sample ends now. */
    static List<DataPoint> dataPoints(Intent intent) {
        List<DataPoint> points = new ArrayList<>();
        if (intent.getExtras() == null) return points;
        Duration now = Duration.ofMillis(SystemClock.elapsedRealtime());
        for (DataType type : DataType.ALL) {
            Object v = intent.getExtras().get(type.getName());
            if (v == null) continue;
            String[] parts = v.toString().split(",");
            double[] values = new double[parts.length];
            for (int i = 0; i < parts.length; i++) values[i] = Double.parseDouble(parts[i].trim());
            points.add(new DataPoint(type, Value.ofDoubleArray(values), now, now));
        }
        return points;
    }
}
