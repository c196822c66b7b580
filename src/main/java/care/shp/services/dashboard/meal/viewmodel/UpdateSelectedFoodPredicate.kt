/*
 * Predicate that matches a food only when its foodId, seq and groupSeq all equal the given info's.
 */
package care.shp.services.dashboard.meal.viewmodel

import care.shp.model.data.MealFoodInfo

internal class UpdateSelectedFoodPredicate(private val info: MealFoodInfo) : (MealFoodInfo) -> Boolean {
    override fun invoke(food: MealFoodInfo): Boolean {
        return food.foodId == info?.foodId && food.seq == info.seq && food.groupSeq == info.groupSeq
    }
}
