package care.shp.util

import care.shp.library.util.DateUtil
import java.time.Duration
import kotlin.math.roundToInt

/** Heart rate in whole beats per minute, e.g. 123. */
fun formatHeartRate(bpm: Double): String = "${bpm.roundToInt()}"

/** Calories in whole kcal, e.g. "57 kcal". */
fun formatCalories(calories: Double): String = "${calories.roundToInt()} kcal"

/** Meters shown as kilometres with two decimals, e.g. 1234.0 -> "1.23 km". */
fun formatDistanceKm(meters: Double): String = String.format("%.2f km", meters / 1000)

@JvmName("formatHeartRateOf")
fun Double.formatHeartRate(): String = formatHeartRate(this)

@JvmName("formatCaloriesOf")
fun Double.formatCalories(): String = formatCalories(this)

@JvmName("formatDistanceKmOf")
fun Double.formatDistanceKm(): String = formatDistanceKm(this)

/** HH:MM:SS; unless raw, the hours are left out while they are zero. */
fun formatElapsedTime(elapsed: Duration, raw: Boolean): String {
    val text = DateUtil.getTime(elapsed.toMillis())
    return if (raw || elapsed.toHours() > 0) text else text.substring(3)
}
