/*
 * Groups food search results under one keyword, with expand state.
 */
package care.shp.model.data

class MealFoodSearchResultGroupModel {
    var keyword: String = ""

    var seq: Int = 0
    var count: Int = 0

    /**
     * Reads "N" while the field is null.
     */
    val allCheckYn: String? = null
        get() = field ?: "N"
    var isExpand: Boolean = false

    var items: ArrayList<MealFoodInfo> = arrayListOf()

    var matchItem: MealFoodInfo? = null
}
