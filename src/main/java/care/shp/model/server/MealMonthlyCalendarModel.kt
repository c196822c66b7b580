/*
 * Describes a GET request for one month of meal records, with monthDate placed in the query and
 * the response reusing MealIntakeDailyModel's MealRecord.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

class MealMonthlyCalendarModel(monthDate: String) :
    BaseModel<MealMonthlyCalendarModel.RQ, MealMonthlyCalendarModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/record/month?month=$monthDate"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        /**
         * 식사 기록 정보
         */
        var mealRecord: List<MealIntakeDailyModel.RS.MealRecord>? = null
    }
}
