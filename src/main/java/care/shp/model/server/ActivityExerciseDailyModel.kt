/*
 * Builds a GET request for one day's exercise record. The date goes in the query string and the
 * request body is empty. The response returns a message and that day's exercise data.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ExerciseDailyData

class ActivityExerciseDailyModel(baseDate: String) : BaseModel<ActivityExerciseDailyModel.RQ, ActivityExerciseDailyModel.RS>() {
    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var activityMessage: String? = null
        var dailyExerciseData: ExerciseDailyData? = null
    }

    init {
        // baseDate is inserted as-is without URL encoding, so it must already be safe for a query
        // string.
        serviceAPI = "/api/activity/exercise/dailyExercise?baseDate=$baseDate"
        setHttpMethod("GET")
        rq = RQ()
    }
}
