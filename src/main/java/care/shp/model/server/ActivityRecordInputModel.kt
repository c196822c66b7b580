/*
 * Builds a POST request that saves a manually entered exercise record with its id, name, minutes,
 * intensity code, consumed calories and start time. The constructor passes its arguments to RQ in
 * the same order, and the response carries the resulting daily exercise data.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ExerciseDailyData

class ActivityRecordInputModel(
    exerciseId: String,
    exerciseName: String,
    exerciseMinute: Int,
    exrcsIntnstyCd: String,
    consumedCalories: Int,
    startDateTime: String,
) : BaseModel<ActivityRecordInputModel.RQ, ActivityRecordInputModel.RS>() {

    init {
        setServiceAPI("/api/activity/exercise/input/save")
        setHttpMethod("POST")

        setRq(
            RQ(
                exerciseId, exerciseName, exerciseMinute, exrcsIntnstyCd, consumedCalories, startDateTime
            )
        )
    }

    class RQ(
        var exerciseId: String,
        var exerciseName: String,
        var exerciseMinute: Int,
        var exrcsIntnstyCd: String,
        var consumedCalories: Int,
        var startDateTime: String,
    ) : REQUEST()

    class RS() : RESPONSE() {
        /**
         * Null until a response sets it.
         */
        var dailyExerciseData: ExerciseDailyData? = null
    }
}
