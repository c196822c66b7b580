/*
 * Passes a deleted food entry straight to the activity's onItemDeleted and does nothing else.
 */
package care.shp.services.dashboard.meal.activity

import care.shp.model.data.MealFoodInfo

class FoodItemDeletedHandler(private val activity: MealSaveActivity) : (MealFoodInfo) -> Unit {
    override fun invoke(foodInfo: MealFoodInfo) {
        activity.onItemDeleted(foodInfo)
    }
}
