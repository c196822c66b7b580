/*
 * Describes a POST that saves a list of meal foods; the list is put into parameter under the key
 * mealList and also kept by RQ.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.BaseSaveMealFoodInfo

class MealSaveModel(mealList: List<BaseSaveMealFoodInfo>) :
    BaseModel<MealSaveModel.RQ, MealSaveModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/save"
        httpMethod = "POST"
        parameter.put("mealList", mealList)
        rq = RQ(mealList)
    }

    class RQ(private var mealList: List<BaseSaveMealFoodInfo>) : REQUEST()

    class RS : RESPONSE()
}
