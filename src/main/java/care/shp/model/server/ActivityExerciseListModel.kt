/*
 * Builds a GET request for the exercise list, either filtered by level and ioType or unfiltered.
 * The response groups list items into one entry per ioType.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.ExerciseListItemModel
import java.io.Serializable

class ActivityExerciseListModel : BaseModel<ActivityExerciseListModel.RQ, ActivityExerciseListModel.RS> {
    class RQ : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var exerciselist: List<ExerciseList>? = null
        class ExerciseList : Serializable {
            var ioType: String? = null
            var list: List<ExerciseListItemModel>? = null
        }
    }

    /**
     * Both values are inserted into the query without encoding.
     */
    constructor(lvl: Int, ioType: String) {
        serviceAPI = "/api/activity/exercise/list?lvl=$lvl&ioType=$ioType"
        setHttpMethod("GET")
        rq = RQ()
    }

    /**
     * This requests the same endpoint with no lvl or ioType filter.
     */
    constructor() {
        serviceAPI = "/api/activity/exercise/list"
        setHttpMethod("GET")
        rq = RQ()
    }
}
