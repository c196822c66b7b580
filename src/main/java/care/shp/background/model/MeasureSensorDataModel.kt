/*
 * Extends a speed point with mode, distance, average speed and band.
 */
package care.shp.background.model

class MeasureSensorDataModel(
    val mode: Int, dateTime: Long, val distance: Double, speed: Double, val avgSpeed: Double, val band: Int
)
    : GraphSpeedData(dateTime, speed) {
    var strTime = ""
}
