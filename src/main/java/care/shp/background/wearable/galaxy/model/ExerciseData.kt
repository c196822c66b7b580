/*
 * Serializable, mutable record of one exercise session: timing, calories, distance, heart-rate and
 * speed statistics with five zone durations, a location track and optional raw samples; every
 * field has a default, so an instance can be created empty and filled field by field.
 */
package care.shp.background.wearable.galaxy.model

import care.shp.background.model.ExerciseRawData

import java.io.Serializable

/**
 * Class : ExerciseData
 * @see Serializable
 */
class ExerciseData: Serializable {
    var exerciseId: String = "EH0211"
    var exerciseMinute: Int = 0
    var deviceModel: String = "Wear"
    var startTime: String? = null
    var endTime: String? = null
    var isRealtimeExercise: Boolean = false
    var calories: Double = 0.0
    var distance: Double = 0.0

    var bndVrsnCd: String = ""
    var wtchDpNm: String = ""

    var heartRateMaxValue: Double = 0.0
    var heartRateAvgValue: Double = 0.0
    var heartRateMinValue: Double = 0.0
    var hrmZone1Tm: Int = 0
    var hrmZone2Tm: Int = 0
    var hrmZone3Tm: Int = 0
    var hrmZone4Tm: Int = 0
    var hrmZone5Tm: Int = 0
    var speedMaxValue: Double = 0.0
    var speedAvgValue: Double = 0.0
    var speedMinValue: Double = 0.0
    /**
     * The track list is fixed at construction and filled in place, while the raw data list stays
     * null until assigned.
     */
    val locationArray: ArrayList<LocationData> = ArrayList()
    var dataArray: ArrayList<ExerciseRawData>? = null
}
