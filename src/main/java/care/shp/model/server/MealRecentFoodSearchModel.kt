/*
 * Describes a GET for recently used foods whose response can repack its flat item list into the
 * nested FoodData shape; updateLegacyFormat must run after items is filled, since foodList stays
 * null until then.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel

class MealRecentFoodSearchModel(mealType: String = "") :
    BaseModel<MealRecentFoodSearchModel.RQ, MealRecentFoodSearchModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/recent/list"
        httpMethod = "GET"

        rq = RQ()
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        /**
         * The private setter lets code outside RS only read items.
         */
        var items: List<MealFoodInfo>? = null
            private set
        var foodList : FoodData? = null

        /**
         * Wraps the recent items into the foodList structure.
         */
        fun updateLegacyFormat() {
            // Builds a new wrapper on each call and copies items into a new ArrayList; null items
            // gives count 0 and an empty list.
            foodList = FoodData().apply {
                data = MealFoodSearchResultGroupModel().apply {
                    count = this@RS.items?.size ?: 0
                    items = arrayListOf<MealFoodInfo>().apply {
                        this@RS.items?.toMutableList()?.let { addAll(it) }
                    }
                }
            }
        }

        inner class FoodData {
            var data : MealFoodSearchResultGroupModel? = null
        }
    }
}
