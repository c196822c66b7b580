/*
 * Describes a GET request for the bookmarked food list: the init block sets endpoint, method and
 * an empty RQ, and RS holds the returned count and items.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.MealFoodInfo

/**
 * 즐겨찾기 음식 목록 조회
 */
class MealBookmarkFoodListModel : BaseModel<MealBookmarkFoodListModel.RQ, MealBookmarkFoodListModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/bookmark/list"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()
    class RS : RESPONSE() {
        var count: Int = 0
            private set
        var items: List<MealFoodInfo>? = null
            private set
    }
}
