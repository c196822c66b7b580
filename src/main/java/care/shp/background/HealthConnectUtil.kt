/*
 * Wraps a Health Connect client that reads health records written by the
 * com.sec.android.app.shealth origin and reports permission state through a callback. initialize
 * must run first to create the client; until then every permission check answers false and every
 * read returns null or logs null. registerForActivityResult must run before launchPermission,
 * because the launcher it stores is what launchPermission fires. readExercise starts a chain: each
 * session's time window is passed to readCalories, which calls readDistance, then readSpeed, then
 * readStepCadence, then readStepCount, and these results are only logged. syncWeeklyStepCount
 * reads the last week of steps and hands them to Room storage.
 */
package care.shp.background

import android.content.Context

import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SpeedRecord
import androidx.health.connect.client.records.StepsCadenceRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DateUtil

import java.time.Instant
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Shared through the companion's instance, so the client, launcher and callback set by one caller
 * are seen by every other caller.
 */
class HealthConnectUtil {

    /**
     * Assigned only by initialize when the SDK is available; isAllowedPermissions checks
     * isInitialized before any use.
     */
    private lateinit var healthConnectClient: HealthConnectClient
    /**
     * Null until registerForActivityResult runs, so launchPermission does nothing through the safe
     * call until then.
     */
    private var requestPermissions: ActivityResultLauncher<Set<String>>? = null
    /**
     * Receives the STATE_* codes from checkPermission and from the permission-result contract;
     * when it is null, those reports are dropped.
     */
    var statusCallback: StatusCallback? = null


    /**
     * Generic form of the per-type reads: the reified T supplies the record class, so one body
     * serves any Record subtype. It returns null without permissions and does no logging.
     */
    private suspend inline fun <reified T : Record> readRecord(startDate: Instant, endDate: Instant): ReadRecordsResponse<T>? {
        if (!isAllowedPermissions()) {
            return null
        }

        // The unnamed 5000 is the page size. No page token is passed, so one call returns at most
        // 5000 records, oldest first.
        val request = ReadRecordsRequest(
            recordType = T::class,
            timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
            dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
            ascendingOrder = true,
            5000
        )

        val response: ReadRecordsResponse<T> = healthConnectClient.readRecords(request)

        return response
    }

    /**
     * Returns null only when permissions are missing, and an empty response when nothing matched.
     * Both cases log the same "null" line.
     */
    private suspend fun readStepCount(startDate: Instant, endDate: Instant): ReadRecordsResponse<StepsRecord>? {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = StepsRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            healthConnectClient.readRecords(request)
        }

        if (response != null && response.records.isNotEmpty()) {
            for (record in response.records) {
                val startTime = DateUtil.getDateString(record.startTime)
                val endTime = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read step ==> ${record.metadata.dataOrigin.packageName}:${record.count}, period($startTime ~ $endTime)")
            }
        } else {
            DeLog.d(javaClass.name, ":: read step ==> null")
        }

        return response
    }

    /**
     * Reports STATE_READY (200) or STATE_NO_PERMISSION (1) to the callback and also returns the
     * result, so callers can use either.
     */
    suspend fun checkPermission(): Boolean {
        return if (isAllowedPermissions()) {
            statusCallback?.onUpdateStatus(STATE_READY)
            true
        } else {
            statusCallback?.onUpdateStatus(STATE_NO_PERMISSION)
            false
        }
    }

    /**
     * Runs on an IO coroutine, so the callback is invoked on a background thread. When permissions
     * are missing the coroutine is cancelled and the callback is never invoked.
     */
    fun checkSamsungHealthPermissionGranted(callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            if (!isAllowedPermissions()) {
                cancel()
                return@launch
            }

            val end = Instant.now()
            val start = DateUtil.getDate(-7).toInstant()
            val records = readStepCount(start, end)
            // The request already filters to the same origin, so isGranted ends true exactly when
            // at least one step record came back in the window.
            var isGranted = false
            records?.let {
                for (record in it.records) {
                    if (record.metadata.dataOrigin.packageName == "com.sec.android.app.shealth") {
                        isGranted = true
                        break
                    }
                }
            }
            callback.invoke(isGranted)
        }
    }

    /**
     * The client is only assigned when the SDK is available. Calls made after this returns false
     * still see an uninitialized client, which isAllowedPermissions treats as "not granted".
     */
    fun initialize(context: Context): Boolean {
        // Three outcomes are possible. When a provider update is required, a confirmation dialog
        // is shown whose right button opens the Play Store for PACKAGE_NAME, and false is
        // returned. When the SDK is available, the client is created and true is returned. Any
        // other status returns false without showing anything.
        val sdkStatus = HealthConnectClient.getSdkStatus(context)

        return if (sdkStatus == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
            DialogUtil.showConfirmDialog(
                context,
                "헬스커넥트 앱이 설치되어 있지 않습니다.\n설치화면으로 이동하시겠습니까? ",
                object : IDialogButtonListener() {
                    override fun onRightClick() {
                        IntentUtil.openPlayStore(context, PACKAGE_NAME)
                    }
                })

            false
        } else if (sdkStatus == HealthConnectClient.SDK_AVAILABLE) {
            // getOrCreate is called again on every successful initialize, and the field is
            // reassigned each time.
            healthConnectClient = HealthConnectClient.getOrCreate(context)
            true
        } else {
            false
        }
    }

    /**
     * Each call asks the permission controller again, so the read chain performs one permission
     * lookup per step.
     */
    suspend fun isAllowedPermissions(): Boolean {
        if (!this::healthConnectClient.isInitialized) {
            return false
        }
        val granted = healthConnectClient.permissionController.getGrantedPermissions()
        DeLog.d(javaClass.name, ":: checkPermission ==> ${granted.containsAll(PERMISSIONS)}")
        // Requires all nine entries of PERMISSIONS. A partial grant counts as not allowed.
        return granted.containsAll(PERMISSIONS)
    }

    /**
     * Requests the same nine permissions as PERMISSIONS, so a full grant here makes
     * isAllowedPermissions true.
     */
    fun launchPermission() {
        requestPermissions?.launch(
            setOf(
                HealthPermission.getReadPermission(ExerciseSessionRecord::class),
                HealthPermission.getWritePermission(ExerciseSessionRecord::class),
                HealthPermission.getReadPermission(HeartRateRecord::class),
                HealthPermission.getWritePermission(HeartRateRecord::class),
                HealthPermission.getReadPermission(StepsRecord::class),
                HealthPermission.getWritePermission(StepsRecord::class),
                HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
                HealthPermission.getReadPermission(DistanceRecord::class),
                HealthPermission.getReadPermission(SpeedRecord::class)
            )
        )
    }

    /**
     * Logs each calories record with its energy and id, then continues the chain with readDistance
     * over the same window whether or not anything was read.
     */
    suspend fun readCalories(startDate: Instant, endDate: Instant) {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = TotalCaloriesBurnedRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            healthConnectClient.readRecords(request)
        }

        if (response != null && response.records.isNotEmpty()) {
            for (record in response.records) {
                val start = DateUtil.getDateString(record.startTime)
                val end = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read calories ==> ${record.metadata.dataOrigin.packageName}:${record.energy}, period($start ~ $end), id:${record.metadata.id}")
            }
        } else {
            DeLog.d(javaClass.name, ":: read calories ==> null")
        }

        readDistance(startDate, endDate)
    }

    /**
     * Same shape as readCalories for distance records, then hands the same window on to readSpeed.
     */
    suspend fun readDistance(startDate: Instant, endDate: Instant) {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = DistanceRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            healthConnectClient.readRecords(request)
        }

        if (response != null && response.records.isNotEmpty()) {
            for (record in response.records) {
                val start = DateUtil.getDateString(record.startTime)
                val end = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read distance ==> ${record.metadata.dataOrigin.packageName}:${record.distance}, period($start ~ $end), id:${record.metadata.id}")
            }
        } else {
            DeLog.d(javaClass.name, ":: read distance ==> null")
        }

        readSpeed(startDate, endDate)
    }

    /**
     * Unlike the chained reads, this returns null early and does not check for an empty list; with
     * no sessions the loop simply does not run.
     */
    suspend fun readExercise(startDate: Instant, endDate: Instant): ReadRecordsResponse<ExerciseSessionRecord>? {
        if (!isAllowedPermissions()) {
            return null
        }

        val request = ReadRecordsRequest(
            recordType = ExerciseSessionRecord::class,
            timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
            dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
            ascendingOrder = true,
            5000
        )

        val response = healthConnectClient.readRecords(request)
        for (record in response.records) {
            val start = DateUtil.getDateString(record.startTime)
            val end = DateUtil.getDateString(record.endTime)
            DeLog.d(javaClass.name, ":: read exercise ==> ${record.metadata.dataOrigin.packageName}:${record.exerciseType}, period($start ~ $end), id:${record.metadata.id}")

            // Each session triggers five further reads over its own start and end. With 3
            // sessions, that is 1 + 3 × 5 = 16 readRecords calls and 16 permission lookups, all
            // run one after another.
            readCalories(record.startTime, record.endTime)
        }

        return response
    }

    /**
     * Logs every record's samples but writes no "null" line when nothing is read. The response is
     * returned as is, so callers see null only when permissions are missing.
     */
    suspend fun readHeartRate(startDate: Instant, endDate: Instant): ReadRecordsResponse<HeartRateRecord>? {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = HeartRateRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            healthConnectClient.readRecords(request)
        }

        if (response != null) {
            for (record in response.records) {
                val start = DateUtil.getDateString(record.startTime)
                val end = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read heart rate ==> ${record.metadata.dataOrigin.packageName}:${record.samples}, period($start ~ $end)")
            }
        }

        return response
    }

    /**
     * Logs speed samples, then continues to readStepCadence over the same window.
     */
    suspend fun readSpeed(startDate: Instant, endDate: Instant) {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = SpeedRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            healthConnectClient.readRecords(request)
        }

        if (response != null && response.records.isNotEmpty()) {
            for (record in response.records) {
                val start = DateUtil.getDateString(record.startTime)
                val end = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read speed ==> ${record.metadata.dataOrigin.packageName}:${record.samples}, period($start ~ $end), id:${record.metadata.id}")
            }
        } else {
            DeLog.d(javaClass.name, ":: read speed ==> null")
        }

        readStepCadence(startDate, endDate)
    }

    /**
     * Steps cadence has no entry in PERMISSIONS or in the launch set, so this read can be refused
     * even when isAllowedPermissions is true.
     */
    suspend fun readStepCadence(startDate: Instant, endDate: Instant) {
        val response = if (!isAllowedPermissions()) {
            null
        } else {
            val request = ReadRecordsRequest(
                recordType = StepsCadenceRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startDate, endDate),
                dataOriginFilter = setOf(DataOrigin("com.sec.android.app.shealth")),
                ascendingOrder = true,
                5000
            )
            // A SecurityException from the read becomes null, so the chain still reaches
            // readStepCount. Exceptions in the other reads propagate to the caller.
            try {
                healthConnectClient.readRecords(request)
            } catch (e: SecurityException) {
                null
            }
        }

        if (response != null && response.records.isNotEmpty()) {
            for (record in response.records) {
                val start = DateUtil.getDateString(record.startTime)
                val end = DateUtil.getDateString(record.endTime)
                DeLog.d(javaClass.name, ":: read cadence ==> ${record.metadata.dataOrigin.packageName}:${record.samples}, period($start ~ $end), id:${record.metadata.id}")
            }
        } else {
            DeLog.d(javaClass.name, ":: read step cadence ==> null")
        }

        // The returned step response is discarded here; readStepCount only logs on this path.
        readStepCount(startDate, endDate)
    }

    /**
     * The contract result is the set of permissions the user granted. Anything short of all of
     * PERMISSIONS reports STATE_NO_GRANTED (2), otherwise STATE_GRANTED (3).
     */
    fun registerForActivityResult(activity: BaseActivity) {
        // Contract that requests Health Connect permissions; the result is the set of granted permissions.
        requestPermissions = activity.registerForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
            activity.lifecycleScope.launch {
                if (granted.containsAll(PERMISSIONS)) {
                    statusCallback?.onUpdateStatus(STATE_GRANTED)
                } else {
                    statusCallback?.onUpdateStatus(STATE_NO_GRANTED)
                }
            }
        }
    }

    /**
     * Fire-and-forget on its own IO scope, so the caller cannot wait for the write. If roomManager
     * is null, nothing is stored.
     */
    fun saveStepRecords(data: List<StepsRecord>) {
        CoroutineScope(Dispatchers.IO).launch {
            SHPApplication.instance.roomManager?.setStepList(data)
        }
    }

    /**
     * The callback receives -1 when permissions are missing, otherwise the number of step records
     * read, which is not a step total.
     */
    fun syncWeeklyStepCount(
        lifecycleScope: LifecycleCoroutineScope,
        callback: ((Int) -> Unit)? = null,
    ) {
        // The start is local midnight seven days back. Called at 14:30 on the 10th, it gives
        // 00:00:00 on the 3rd. MILLISECOND is left unset, so the current millisecond carries over.
        val now = Calendar.getInstance()
        now.add(Calendar.DATE, -7)
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        val startTime = now.time.toInstant()
        val endTime = Instant.now()
        lifecycleScope.launch {
            if (!isAllowedPermissions()) {
                callback?.invoke(-1)
                return@launch
            }

            val recordData = readStepCount(startTime, endTime)
            // readStepCount returns null only when permissions are missing; that case becomes an
            // empty list, so an empty save and a count of 0 follow.
            val data = recordData?.records ?: ArrayList()
            saveStepRecords(data)
            // Runs right after the save is launched, so it can fire before Room has stored the
            // records.
            callback?.invoke(data.size)
        }
    }

    /**
     * The default body only logs, so implementers that do not override it receive no effect beyond
     * the log line.
     */
    interface StatusCallback {
        fun onUpdateStatus(status: Int) {
            DeLog.d(javaClass.name, "onUpdateStatus ==> status:$status")
        }
    }

    /**
     * Status codes are 1 and 200 from checkPermission and 2 and 3 from the permission contract.
     */
    companion object {
        const val STATE_UNABLE = 0
        const val STATE_NO_PERMISSION = 1
        const val STATE_NO_GRANTED = 2
        const val STATE_GRANTED = 3
        const val STATE_READY = 200

        const val PACKAGE_NAME = "com.google.android.apps.healthdata"

        /**
         * The set that isAllowedPermissions and the permission-result check compare against.
         * Changing it also changes when STATE_GRANTED and STATE_READY can be reported.
         */
        val PERMISSIONS = setOf(
            HealthPermission.getReadPermission(
                recordType = ExerciseSessionRecord::class
            ),
            HealthPermission.getWritePermission(
                recordType = ExerciseSessionRecord::class
            ),
            HealthPermission.getReadPermission(
                recordType = HeartRateRecord::class
            ),
            HealthPermission.getWritePermission(
                recordType = HeartRateRecord::class
            ),
            HealthPermission.getReadPermission(
                recordType = StepsRecord::class
            ),
            HealthPermission.getWritePermission(
                recordType = StepsRecord::class
            ),
            HealthPermission.getReadPermission(
                recordType = TotalCaloriesBurnedRecord::class
            ),
            HealthPermission.getReadPermission(
                recordType = DistanceRecord::class
            ),
            HealthPermission.getReadPermission(
                recordType = SpeedRecord::class
            )
        )

        /**
         * The getter reads MANAGER at call time, after companion initialization has finished, so
         * declaring it before MANAGER does not leave it null.
         */
        val instance: HealthConnectUtil
            get() = MANAGER
        private val MANAGER = HealthConnectUtil()
    }

}
