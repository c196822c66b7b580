/*
 * Builds a POST request that removes one daily exercise entry. The identifiers travel in the
 * request body rather than in the URL. The response carries daily exercise data.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ExerciseDailyData
import java.io.Serializable

class ActivityExerciseDeleteModel : BaseModel<ActivityExerciseDeleteModel.RQ, ActivityExerciseDeleteModel.RS> {
    /**
     * This always uses the three-argument RQ constructor, so exerciseId is sent even when it is
     * null.
     */
    constructor(exerciseType: String?, startDateTime: String?, exerciseId: String?) {
        serviceAPI = "/api/activity/exercise/removeDailyExercise"
        setHttpMethod("POST")
        rq = RQ(exerciseType, startDateTime, exerciseId)
    }

    class RQ : BaseModel.REQUEST {
        var exerciseType: String? = null
        var startDateTime: String? = null
        var exerciseId: String? = null // 사용자 직접 추가인앱 운동ID

        constructor(exerciseType: String?, startDateTime: String?, exerciseId: String?) {
            this.exerciseType = exerciseType
            this.startDateTime = startDateTime
            this.exerciseId = exerciseId
        }

        /**
         * This constructor leaves exerciseId null, which suits entries that have no user-added
         * in-app exercise ID.
         */
        constructor(exerciseType: String?, startDateTime: String?) {
            this.exerciseType = exerciseType
            this.startDateTime = startDateTime
        }
    }

    class RS : BaseModel.RESPONSE(), Serializable {
        var dailyExerciseData: ExerciseDailyData? = null
    }
}
