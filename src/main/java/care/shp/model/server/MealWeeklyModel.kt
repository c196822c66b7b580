/*
 * Describes a GET for a week of meal records; the response reuses MealIntakeDailyModel's
 * MealRecord list.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable

class MealWeeklyModel(firstDt: String?, lastDt: String?) :
    BaseModel<MealWeeklyModel.RQ, MealWeeklyModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/record/week"
        if (firstDt != null) {
            serviceAPI += "?firstDt=$firstDt"
        }
        if (lastDt != null) {
            // The separator depends on firstDt: both set gives ?firstDt=A&lastDt=B, only lastDt
            // gives ?lastDt=B, and neither leaves the bare path.
            serviceAPI += (if (firstDt != null) "&" else "?") + "lastDt=$lastDt"
        }
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE(), Serializable {
        /**
         * 식사 기록 정보
         */
        var mealRecord: List<MealIntakeDailyModel.RS.MealRecord>? = null
    }
}
