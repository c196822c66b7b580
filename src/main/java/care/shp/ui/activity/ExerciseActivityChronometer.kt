/*
 * Refreshes the chronometer about every 200 ms until the calling coroutine is cancelled.
 */
package care.shp.ui.activity

import kotlinx.coroutines.delay

internal suspend fun ExerciseActivity.runChronometer() {
    while (true) {
        delay(200)
        updateChronometer()
    }
}
