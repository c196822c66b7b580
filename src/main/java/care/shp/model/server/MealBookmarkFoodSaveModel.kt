/*
 * Builds a POST request that adds or removes one bookmarked food, wrapping the id and the useYn
 * flag in a single-element list.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel

/**
 * 즐겨찾기 음식 추가/삭제
 */
class MealBookmarkFoodSaveModel(foodId: String, useYn: String) : BaseModel<MealBookmarkFoodSaveModel.RQ, MealBookmarkFoodSaveModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/bookmark/save"
        httpMethod = "POST"

        val favoriteModel = FoodFavoriteModel()
        favoriteModel.foodId = foodId
        favoriteModel.useYn = useYn

        val favoriteModelList: List<FoodFavoriteModel> = listOf(favoriteModel)

        // The same one-element list goes both into parameter under "foodIdList" and into RQ, so
        // the two always carry the same entry.
        parameter.put("foodIdList", favoriteModelList)
        rq = RQ(favoriteModelList)
    }

    class RQ(val foodIdList: List<FoodFavoriteModel>) : REQUEST()
    open class RS : RESPONSE()

    class FoodFavoriteModel {
        var foodId: String? = null
        var useYn: String = "N"
    }
}
