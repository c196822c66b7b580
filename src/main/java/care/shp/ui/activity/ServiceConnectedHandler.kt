/*
 * Connects a bound exercise service to its activity: it clears ambient mode, then launches one
 * collector per service flow in the caller's scope, passing location availability, exercise state,
 * metrics, aggregates and duration updates to the activity or its view model.
 */
package care.shp.ui.activity

import care.shp.library.crash.LogUtil
import care.shp.manager.service.ExerciseService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ServiceConnectedHandler(private val activity: ExerciseActivity) {

    suspend operator fun invoke(scope: CoroutineScope, service: ExerciseService) {
        LogUtil.print(
            scope::class.java,
            "bindViewsToService()",
            "service connection connected = ${service.exerciseState.value}"
        )

        activity.isAmbient = false

        // Each collect suspends until its flow ends, so every flow needs its own launch;
        // collecting them in one coroutine would stall at the first collector.
        scope.launch {
            service.locationAvailabilityState.collect { locationAvailability ->
                activity.updatePrepareLocationStatus(locationAvailability)
            }
        }

        scope.launch {
            service.exerciseState.collect { exerciseState ->
                LogUtil.print(
                    javaClass,
                    "bindViewsToService()",
                    "exerciseState = $exerciseState"
                )
                activity.updateExerciseStatus(exerciseState)
            }
        }

        scope.launch {
            service.exerciseMetrics.collect { exerciseMetrics ->
                activity.viewModel.updateMetrics(exerciseMetrics)
            }
        }

        scope.launch {
            service.aggregateMetrics.collect { aggregateMetrics ->
                activity.viewModel.updateAggregateMetrics(aggregateMetrics)
            }
        }
        scope.launch {
            service.exerciseDurationUpdate.collect{
                // Only the latest value is kept; each emission overwrites the previous one.
                activity.activeDurationUpdate = it
            }
        }
    }
}
