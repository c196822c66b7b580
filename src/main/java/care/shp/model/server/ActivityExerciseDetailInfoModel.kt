/*
 * Builds GET requests for the detail of one exercise session, identified by type and start time
 * and optionally by exercise ID. Every parameter goes in the query string, so the request object
 * carries nothing. The response holds a general detail record plus a fitness breakdown split into
 * aerobic, anaerobic and stretching lists.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.DailyExerciseDetailInfoModel
import java.io.Serializable

class ActivityExerciseDetailInfoModel : BaseModel<ActivityExerciseDetailInfoModel.RQ, ActivityExerciseDetailInfoModel.RS> {
    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var dailyExerciseDetailInfo: DailyExerciseDetailInfoModel? = null
        var dailyExerciseFitnessDetailInfo: DailyExerciseFitnessDetailInfo? = null
        class DailyExerciseFitnessDetailInfo : Serializable {
            var aerobicList: List<ExerciseDetailInfoList>? = null
            var anaerobicList: List<ExerciseDetailInfoList>? = null
            var strechingList: List<ExerciseDetailInfoList>? = null

            /**
             * Each entry pairs an exercise name and type with its duration in minutes.
             */
            class ExerciseDetailInfoList : Serializable {
                var exerciseMinute = 0
                var exerciseName: String? = null
                var exerciseType: String? = null
            }
        }
    }

    /**
     * A null startDateTime or exerciseId is written as the literal text "null" in the query, so
     * use the two-argument constructor when no exercise ID exists.
     */
    constructor(exerciseType: String, startDateTime: String?, exerciseId: String?) {
        serviceAPI = "/api/activity/exercise/dailyExerciseDetail?" +
                "exerciseType=$exerciseType&startDateTime=$startDateTime&exerciseId=$exerciseId"
        setHttpMethod("GET")
        rq = RQ()
    }

    /**
     * This builds the same endpoint without the exerciseId parameter.
     */
    constructor(exerciseType: String, startDateTime: String) {
        serviceAPI = "/api/activity/exercise/dailyExerciseDetail?" +
                "exerciseType=$exerciseType&startDateTime=$startDateTime"
        setHttpMethod("GET")
        rq = RQ()
    }
}
