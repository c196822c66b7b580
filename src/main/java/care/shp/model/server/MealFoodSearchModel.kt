/*
 * Builds a GET food search with meal type and keyword placed straight into the query string, so a
 * null mealType is written as the text "null". RS receives grouped results in data, and
 * updateLegacyFormat copies them into the foodList.data shape.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel

/**
 * 음식 검색
 */
class MealFoodSearchModel(mealType: String?, keyword: String) : BaseModel<MealFoodSearchModel.RQ, MealFoodSearchModel.RS>() {
    init {
        serviceAPI = "/api/meal/v3/search?mealType=$mealType&keyword=$keyword"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ : REQUEST()
    class RS : RESPONSE() {
        var data: List<SearchResult>? = null
        var foodList: FoodData? = null

        /**
         * 서버에서 반환된 JSON 데이터에 기존 포맷과 동일하게 foodList.data로 설정
         */
        fun updateLegacyFormat() {
            // Each SearchResult becomes one group with the same keyword and count and a fresh item
            // list. Null items give an empty list, a null data leaves foodList.data empty, and
            // allCheckYn is not copied.
            foodList = FoodData().apply {
                val dataList: ArrayList<MealFoodSearchResultGroupModel> = arrayListOf()
                this@RS.data?.map { _data ->
                    MealFoodSearchResultGroupModel().apply {
                        this.count = _data.count
                        this.keyword = _data.keyword
                        val itemList: ArrayList<MealFoodInfo> = arrayListOf()
                        _data.items?.let {
                            itemList.addAll(it)
                        }
                        this.items = itemList
                    }.let { dataList.add(it) }
                }
                data = dataList
            }
        }

        inner class FoodData {
            var data: ArrayList<MealFoodSearchResultGroupModel>? = null
        }

        class SearchResult {
            var keyword: String = ""
            var count: Int = 0
            var allCheckYn: String? = null

            var items: List<MealFoodInfo>? = null
        }
    }
}
