/*
 * Builds a POST request that deletes the foods of one meal, identified by the intake date and meal
 * type carried in RQ.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

/**
 * 끼니별 음식 목록 삭제
 */
class MealDeleteModel(intakeDate: String, mealType: String) : BaseModel<MealDeleteModel.RQ, MealDeleteModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/delete"
        httpMethod = "POST"

        rq = RQ(intakeDate, mealType)
    }

    class RQ(val intakeDate: String, val mealType: String) : REQUEST()
    class RS : RESPONSE()
}
