/*
 * Callable action that hides the application's loading progress and then opens the summary screen
 * for the saved exercise result.
 */
package care.shp.services.dashboard.activity.activity

import care.shp.model.server.ActivityExerciseSaveModel

/**
 * 운동기록 화면 이동
 */
internal class SummaryIntentAction(
    private val activity: ActivityExerciseDetailActivity,
    private val summary: ActivityExerciseSaveModel.RS
): () -> Unit {
    override fun invoke() {
        activity.shpApplication.dismissLoadingProgress()
        activity.intentSummary(summary)
    }
}
