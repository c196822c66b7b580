package care.shp.manager

import android.content.ComponentName
import android.content.Context
import androidx.health.services.client.ExerciseUpdateListener
import androidx.health.services.client.HealthServicesClient
import androidx.health.services.client.PassiveMonitoringCallback
import androidx.health.services.client.data.Availability
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.ExerciseConfig
import androidx.health.services.client.data.ExerciseLapSummary
import androidx.health.services.client.data.ExerciseTrackedStatus
import androidx.health.services.client.data.ExerciseType
import androidx.health.services.client.data.ExerciseUpdate
import androidx.health.services.client.data.LocationAvailability
import androidx.health.services.client.data.PassiveMonitoringConfig
import care.shp.manager.receiver.PassiveDataReceiver
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.guava.await

/** The watch's use of Health Services: the exercise session (as ExerciseMessages) and the background data. */
class HealthServicesManager @Inject constructor(
    @ApplicationContext private val context: Context,
    healthServicesClient: HealthServicesClient,
    private val coroutineScope: CoroutineScope
) {
    private val exerciseClient = healthServicesClient.exerciseClient
    private val passiveMonitoringClient = healthServicesClient.passiveMonitoringClient

    private val exerciseDataTypes = setOf(DataType.HEART_RATE_BPM, DataType.SPEED, DataType.LOCATION)
    private val aggregateDataTypes = setOf(DataType.DISTANCE, DataType.TOTAL_CALORIES, DataType.SPEED, DataType.HEART_RATE_BPM)
    private val passiveDataTypes = setOf(
        DataType.DAILY_STEPS, DataType.DAILY_DISTANCE, DataType.DAILY_CALORIES, DataType.DAILY_FLOORS,
        DataType.TOTAL_CALORIES, DataType.ELEVATION_GAIN, DataType.DISTANCE, DataType.SPEED, DataType.FLOORS,
        DataType.HEART_RATE_BPM
    )

    suspend fun hasHeartRateCapability(): Boolean =
        DataType.HEART_RATE_BPM in exerciseClient.capabilities.await().getSupportedDataTypes(ExerciseType.RUNNING)

    suspend fun isExerciseInProgress(): Boolean =
        exerciseClient.currentExerciseInfo.await().exerciseTrackedStatus == ExerciseTrackedStatus.OWNED_EXERCISE_IN_PROGRESS

    suspend fun isTrackingExerciseInAnotherApp(): Boolean =
        exerciseClient.currentExerciseInfo.await().exerciseTrackedStatus == ExerciseTrackedStatus.OTHER_APP_IN_PROGRESS

    /** Background data to the callback (PassiveService) and, as a broadcast, to PassiveDataReceiver. */
    suspend fun registerForPassiveData(callback: PassiveMonitoringCallback) {
        val config = PassiveMonitoringConfig.builder(context)
            .setDataTypes(passiveDataTypes)
            .setComponentName(ComponentName(context, PassiveDataReceiver::class.java))
            .build()
        passiveMonitoringClient.registerDataCallback(config, callback).await()
    }

    suspend fun startExercise() {
        val config = ExerciseConfig.builder()
            .setExerciseType(ExerciseType.RUNNING)
            .setDataTypes(exerciseDataTypes)
            .setAggregateDataTypes(aggregateDataTypes)
            .setShouldEnableGps(true)
            .build()
        exerciseClient.startExercise(config).await()
    }

    suspend fun pauseExercise() {
        exerciseClient.pauseExercise().await()
    }

    suspend fun resumeExercise() {
        exerciseClient.resumeExercise().await()
    }

    suspend fun endExercise() {
        exerciseClient.endExercise().await()
    }

    /** The exercise's updates, lap summaries and location availability while collected. */
    val exerciseUpdateFlow = callbackFlow {
        val listener = object : ExerciseUpdateListener {
            override fun onExerciseUpdate(update: ExerciseUpdate) {
                coroutineScope.runCatching { trySendBlocking(ExerciseMessage.ExerciseUpdateMessage(update)) }
            }

            override fun onLapSummary(lapSummary: ExerciseLapSummary) {
                coroutineScope.runCatching { trySendBlocking(ExerciseMessage.LapSummaryMessage(lapSummary)) }
            }

            override fun onAvailabilityChanged(dataType: DataType, availability: Availability) {
                if (availability is LocationAvailability) {
                    coroutineScope.runCatching { trySendBlocking(ExerciseMessage.LocationAvailabilityMessage(availability)) }
                }
            }
        }
        exerciseClient.setUpdateListener(listener)
        awaitClose { exerciseClient.clearUpdateListener(listener) }
    }
}
