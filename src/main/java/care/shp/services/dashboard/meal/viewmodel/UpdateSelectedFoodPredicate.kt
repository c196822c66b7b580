package care.shp.services.dashboard.meal.viewmodel

import care.shp.model.data.MealFoodInfo

internal class UpdateSelectedFoodPredicate(private val info: MealFoodInfo) : (MealFoodInfo) -> Boolean {
    override fun invoke(it: MealFoodInfo): Boolean {
        // Matches only when foodId, seq and groupSeq all agree.
        return it.foodId == info?.foodId && it.seq == info.seq && it.groupSeq == info.groupSeq
    }
}
