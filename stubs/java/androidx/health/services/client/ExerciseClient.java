// Stand-in for androidx.health.services:health-services-client (early alpha API), which Maven Central does not serve.
// Health Services is a device service of Wear OS: here the device's sensors are played by the start, whose broadcast
// HealthServices.ACTION_SENSOR_DATA (extras: a DataType name and its value) becomes the data points this client delivers.
package androidx.health.services.client;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.health.services.client.data.AggregateDataPoint;
import androidx.health.services.client.data.CumulativeDataPoint;
import androidx.health.services.client.data.DataPoint;
import androidx.health.services.client.data.DataType;
import androidx.health.services.client.data.ExerciseCapabilities;
import androidx.health.services.client.data.ExerciseConfig;
import androidx.health.services.client.data.ExerciseInfo;
import androidx.health.services.client.data.ExerciseState;
import androidx.health.services.client.data.ExerciseTrackedStatus;
import androidx.health.services.client.data.ExerciseUpdate;
import androidx.health.services.client.data.LocationAvailability;
import androidx.health.services.client.data.StatisticalDataPoint;
import androidx.health.services.client.data.Value;
import com.google.common.util.concurrent.ListenableFuture;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The app's exercise session: its state, active time, and the sensor data it measures while active. */
public final class ExerciseClient {
    private static final List<DataType> CUMULATIVE = Arrays.asList(DataType.DISTANCE, DataType.TOTAL_CALORIES, DataType.STEPS);

    private final Handler main = new Handler(Looper.getMainLooper());
    private ExerciseUpdateListener listener;
    private ExerciseConfig config;
    private ExerciseState state = ExerciseState.USER_ENDED;
    private long activeMillis;
    private long activeSince;
    private final Map<DataType, Double> totals = new HashMap<>();
    private final Map<DataType, double[]> stats = new HashMap<>(); // min, max, sum, count
    private boolean locationAcquired;

    public ListenableFuture<ExerciseInfo> getCurrentExerciseInfo() {
        return HealthServicesClient.answer(new ExerciseInfo(state.isEnded()
                ? ExerciseTrackedStatus.NO_EXERCISE_IN_PROGRESS : ExerciseTrackedStatus.OWNED_EXERCISE_IN_PROGRESS));
    }

    public ListenableFuture<ExerciseCapabilities> getCapabilities() {
        // Every DataType is reported as supported here, whatever the device, while Health Services
        // reports what the device's sensors support.
        return HealthServicesClient.answer(new ExerciseCapabilities(new HashSet<>(Arrays.asList(DataType.ALL))));
    }

    public ListenableFuture<Void> setUpdateListener(ExerciseUpdateListener listener) {
        this.listener = listener;
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> clearUpdateListener(ExerciseUpdateListener listener) {
        if (this.listener == listener) this.listener = null;
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> startExercise(ExerciseConfig config) {
        this.config = config;
        totals.clear();
        stats.clear();
        activeMillis = 0;
        locationAcquired = false;
        setState(ExerciseState.USER_STARTING);
        setState(ExerciseState.ACTIVE);
        if (config.getShouldEnableGps()) availability(LocationAvailability.ACQUIRING);
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> pauseExercise() {
        // Pausing jumps straight to USER_PAUSED in this stub, whereas Health Services passes
        // through USER_PAUSING first, so a listener here never sees that state.
        if (state == ExerciseState.ACTIVE) setState(ExerciseState.USER_PAUSED);
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> resumeExercise() {
        if (state == ExerciseState.USER_PAUSED) setState(ExerciseState.ACTIVE);
        return HealthServicesClient.answer(null);
    }

    public ListenableFuture<Void> endExercise() {
        // Ending goes straight to USER_ENDED here, without the USER_ENDING state that Health
        // Services reports first.
        if (!state.isEnded()) setState(ExerciseState.USER_ENDED);
        return HealthServicesClient.answer(null);
    }

    private Duration activeDuration() {
        long now = SystemClock.elapsedRealtime();
        return Duration.ofMillis(activeMillis + (state == ExerciseState.ACTIVE ? now - activeSince : 0));
    }

    private void setState(ExerciseState next) {
        long now = SystemClock.elapsedRealtime();
        if (state == ExerciseState.ACTIVE) activeMillis += now - activeSince;
        if (next == ExerciseState.ACTIVE) activeSince = now;
        state = next;
        update(Collections.emptyMap(), Collections.emptyMap());
    }

    void onSensorData(List<DataPoint> points) {
        if (state != ExerciseState.ACTIVE || config == null) return;
        Map<DataType, List<DataPoint>> latest = new HashMap<>();
        Map<DataType, AggregateDataPoint> aggregates = new HashMap<>();
        for (DataPoint p : points) {
            DataType type = p.getDataType();
            if (type.equals(DataType.LOCATION) && !locationAcquired && config.getShouldEnableGps()) {
                locationAcquired = true;
                availability(LocationAvailability.ACQUIRED_UNTETHERED);
            }
            if (config.getDataTypes().contains(type)) latest.put(type, Collections.singletonList(p));
            if (!config.getAggregateDataTypes().contains(type)) continue;
            double v = p.getValue().asDouble();
            if (CUMULATIVE.contains(type)) {
                double total = totals.getOrDefault(type, 0.0) + v;
                totals.put(type, total);
                aggregates.put(type, new CumulativeDataPoint(type, Value.ofDouble(total)));
            } else {
                double[] s = stats.computeIfAbsent(type, k -> new double[]{v, v, 0, 0});
                s[0] = Math.min(s[0], v);
                s[1] = Math.max(s[1], v);
                s[2] += v;
                s[3]++;
                aggregates.put(type, new StatisticalDataPoint(type, Value.ofDouble(s[0]), Value.ofDouble(s[1]),
                        Value.ofDouble(s[2] / s[3])));
            }
        }
        update(latest, aggregates);
    }

    private void update(Map<DataType, List<DataPoint>> latest, Map<DataType, AggregateDataPoint> aggregates) {
        ExerciseUpdate u = new ExerciseUpdate(state, activeDuration(), latest, aggregates);
        main.post(() -> { if (listener != null) listener.onExerciseUpdate(u); });
    }

    private void availability(LocationAvailability a) {
        main.post(() -> { if (listener != null) listener.onAvailabilityChanged(DataType.LOCATION, a); });
    }
}
