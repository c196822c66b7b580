/*
 * Suspends while passing each ambient event from the view model's flow to the ambient mode
 * handler.
 */
package care.shp.ui.activity

internal suspend fun ExerciseActivity.collectAmbientEvents() {
    viewModel.ambientEventFlow.collect { event ->
        ambientModeHandler.onAmbientEvent(event)
    }
}
