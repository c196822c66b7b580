package care.shp.manager.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.health.services.client.data.AggregateDataPoint
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.ExerciseState
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.library.util.IntentUtil
import care.shp.manager.ExerciseMessage
import care.shp.manager.HealthServicesManager
import care.shp.ui.activity.ExerciseActivity
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Owns the exercise session: passes the exercise screen's commands to Health Services and offers its updates as
 * flows. Runs in the foreground while an exercise is under way.
 */
@AndroidEntryPoint(LifecycleService::class)
class ExerciseService : Hilt_ExerciseService() {
    companion object {
        private const val NOTIFICATION_ID = 1899998
        private const val CHANNEL_ID = "101"

        fun bindService(context: Context, serviceConnection: ExerciseServiceConnection) {
            context.bindService(Intent(context, ExerciseService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    @Inject
    lateinit var healthServicesManager: HealthServicesManager

    private val _exerciseState = MutableStateFlow(ExerciseState.USER_ENDED)
    val exerciseState: StateFlow<ExerciseState> = _exerciseState

    private val _exerciseDurationUpdate = MutableStateFlow(ActiveDurationUpdate())
    val exerciseDurationUpdate: StateFlow<ActiveDurationUpdate> = _exerciseDurationUpdate

    private val _locationAvailabilityState = MutableStateFlow(LocationAvailability.UNKNOWN)
    val locationAvailabilityState: StateFlow<LocationAvailability> = _locationAvailabilityState

    private val _exerciseMetrics = MutableStateFlow(emptyMap<DataType, List<DataPoint>>())
    val exerciseMetrics: StateFlow<Map<DataType, List<DataPoint>>> = _exerciseMetrics

    private val _aggregateMetrics = MutableStateFlow(emptyMap<DataType, AggregateDataPoint>())
    val aggregateMetrics: StateFlow<Map<DataType, AggregateDataPoint>> = _aggregateMetrics

    private val localBinder = LocalBinder()

    inner class LocalBinder : Binder() {
        fun getService(): ExerciseService = this@ExerciseService
    }

    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            healthServicesManager.exerciseUpdateFlow.collect { message ->
                when (message) {
                    is ExerciseMessage.ExerciseUpdateMessage -> processExerciseUpdate(message.exerciseUpdate)
                    is ExerciseMessage.LocationAvailabilityMessage ->
                        _locationAvailabilityState.value = message.locationAvailability
                    is ExerciseMessage.LapSummaryMessage -> {}
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return localBinder
    }

    private fun processExerciseUpdate(update: ExerciseUpdate) {
        // Metrics come only while the exercise is active; state and time come with every update.
        if (update.latestMetrics.isNotEmpty()) _exerciseMetrics.value = update.latestMetrics
        if (update.latestAggregateMetrics.isNotEmpty()) _aggregateMetrics.value = update.latestAggregateMetrics
        _exerciseDurationUpdate.value = ActiveDurationUpdate(update.activeDuration, Instant.now())
        _exerciseState.value = update.state
        if (update.state.isEnded) stopForeground(STOP_FOREGROUND_REMOVE)
    }

    fun startExercise() {
        lifecycleScope.launch { healthServicesManager.startExercise() }
        startForeground(NOTIFICATION_ID, ongoingNotification())
    }

    fun pauseExercise() {
        lifecycleScope.launch { healthServicesManager.pauseExercise() }
    }

    fun resumeExercise() {
        lifecycleScope.launch { healthServicesManager.resumeExercise() }
    }

    fun endExercise() {
        lifecycleScope.launch { healthServicesManager.endExercise() }
    }

    private fun ongoingNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "ExerciseService", NotificationManager.IMPORTANCE_DEFAULT))
        val pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, ExerciseActivity::class.java), IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.mipmap.shp_app_icon_48_round)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }
}
