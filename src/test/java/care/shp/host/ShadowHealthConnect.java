package care.shp.host;

import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.StepsRecord;
import android.os.OutcomeReceiver;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The platform's Health Connect service (android.health.connect.HealthConnectManager, Android 14+), which
 * Robolectric's device lacks: the records other apps wrote are kept in memory (the host's health: steps write them,
 * as Samsung Health does), and a read answers from them as the service does (record type, start time in the range,
 * data origins, order, page size). The app's permissions are the package's runtime permissions (the grant step).
 * Installed by src/test/resources/robolectric.properties; {@link #install()} puts the service on the device.
 */
@Implements(value = HealthConnectManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowHealthConnect {
    /** The package that writes the phone's steps (Samsung Health). */
    static final String SAMSUNG_HEALTH = "com.sec.android.app.shealth";
    private static final List<Record> RECORDS = new CopyOnWriteArrayList<>();

    /** The device has the service (Context.getSystemService("healthconnect") gives the manager). */
    static void install() {
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class, ReflectionHelpers.createNullProxy(IHealthConnectService.class));
    }

    /** health:steps=N[;days=D]: Samsung Health writes N steps counted in the minute before this time of day, D days ago (default today). */
    static void write(String arg) {
        String[] parts = arg.split(";");
        long count = Long.parseLong(parts[0].substring(parts[0].indexOf('=') + 1));
        int days = parts.length > 1 ? Integer.parseInt(parts[1].substring(parts[1].indexOf('=') + 1)) : 0;
        ZoneId zone = ZoneId.systemDefault();
        Instant now = Instant.now();
        Instant todayStart = LocalDate.now(zone).atStartOfDay(zone).toInstant();
        Instant dayStart = LocalDate.now(zone).minusDays(days).atStartOfDay(zone).toInstant();
        Instant end = dayStart.plus(Duration.between(todayStart, now));
        Instant start = end.minus(Duration.ofMinutes(1)).isBefore(dayStart) ? dayStart : end.minus(Duration.ofMinutes(1));
        Metadata metadata = new Metadata.Builder()
                .setId(UUID.randomUUID().toString())
                .setDataOrigin(new DataOrigin.Builder().setPackageName(SAMSUNG_HEALTH).build())
                .setLastModifiedTime(now)
                .build();
        RECORDS.add(new StepsRecord.Builder(metadata, start, end, count).build());
    }

    @Resetter
    public static void reset() {
        RECORDS.clear();
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        ReadRecordsRequestUsingFilters<T> filters = (ReadRecordsRequestUsingFilters<T>) request;
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) filters.getTimeRangeFilter();
        List<T> found = new ArrayList<>();
        for (Record record : RECORDS) {
            Instant time = record instanceof IntervalRecord ? ((IntervalRecord) record).getStartTime() : ((InstantRecord) record).getTime();
            boolean inRange = range == null || ((range.getStartTime() == null || !time.isBefore(range.getStartTime()))
                    && (range.getEndTime() == null || time.isBefore(range.getEndTime())));
            boolean fromOrigin = filters.getDataOrigins().isEmpty() || filters.getDataOrigins().contains(record.getMetadata().getDataOrigin());
            if (request.getRecordType().isInstance(record) && inRange && fromOrigin) found.add(request.getRecordType().cast(record));
        }
        Comparator<T> byTime = Comparator.comparing(r -> r instanceof IntervalRecord ? ((IntervalRecord) r).getStartTime() : ((InstantRecord) r).getTime());
        found.sort(filters.isAscending() ? byTime : byTime.reversed());
        List<T> page = new ArrayList<>(found.subList(0, Math.min(found.size(), filters.getPageSize())));
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(page, -1)));
    }
}
