/*
 * Sends a list of exercise records in a single POST request to the multi-save endpoint. It exposes
 * the reply's circle graph items and exercise detail, both null until populated. Their private
 * setters let callers read these fields but not assign them.
 */
package care.shp.services.vod.model

import care.shp.background.model.ExerciseSaveModel
import care.shp.library.network.BaseModel

import java.io.Serializable

class VodExerciseSaveModel(exerciseList:List<ExerciseSaveModel>) :
    BaseModel<VodExerciseSaveModel.RQ, VodExerciseSaveModel.RS>() {
    class RQ(exerciseList:List<ExerciseSaveModel>) : REQUEST() {
        val exerciseSaveList = exerciseList
    }

    class RS : RESPONSE() {
        var bodyCmpntGraph: ArrayList<CircleGraphItem>? = null
            private set

        var exerciseDetailData: ExerciseSaveModel? = null
            private set
    }

    /**
     * Each graph item holds a name, an integer percentage and a color string, and it can go
     * through Java serialization.
     */
    data class CircleGraphItem(
        val bodyCmpntNm: String,
        val bodyCmpntPercentValue: Int,
        val bodyCmpntGraphColor: String
    ): Serializable

    init {
        serviceAPI = "/api/class/saveMulti"
        httpMethod = "POST"
        rq = RQ(exerciseList)
    }
}
