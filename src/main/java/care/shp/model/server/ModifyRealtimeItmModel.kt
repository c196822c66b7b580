/*
 * Defines a POST request that changes a realtime exercise item. The four constructor strings are
 * copied into RQ, and the path and method are set beside it. RS holds the refreshed daily exercise
 * data and detail info.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DailyExerciseDetailInfoModel
import care.shp.model.data.ExerciseDailyData

import java.io.Serializable

@Suppress("unused")
class ModifyRealtimeItmModel(exerciseId: String, updExerciseId: String, startDateTime: String, exerciseName: String) : BaseModel<ModifyRealtimeItmModel.RQ, ModifyRealtimeItmModel.RS>() {
    init {
        serviceAPI = "/api/activity/exercise/modifyRealtimeItm"
        httpMethod = "POST"
        rq = RQ(exerciseId, updExerciseId, startDateTime, exerciseName)
    }

    class RQ(
        var exerciseId: String,
        var updExerciseId: String,
        var startDateTime: String,
        var exerciseName: String
    ) : REQUEST()

    /**
     * Both fields are nullable and stay null unless the response sets them.
     */
    class RS : RESPONSE(), Serializable {
        var dailyExerciseData: ExerciseDailyData? = null
        var dailyExerciseDetailInfo: DailyExerciseDetailInfoModel? = null
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
