package care.shp.manager.model

import java.io.Serializable

/**
 * One location sample of an exercise: epoch millis and the coordinates. Serializable because it travels inside
 * ExerciseSummaryModel in an Intent.
 */
class LocationDataModel : Serializable {
    var time: Long = 0
    var lat: Double = 0.0
    var lon: Double = 0.0
}
