/*
 * Passes the whole updated food list, nullable entries included, unchanged to the activity's
 * onItemChanged.
 */
package care.shp.services.dashboard.meal.activity

import care.shp.model.data.MealFoodInfo

class FoodItemChangedHandler(private val activity: MealSaveActivity) : (List<MealFoodInfo?>) -> Unit {
    override fun invoke(foodList: List<MealFoodInfo?>) {
        activity.onItemChanged(foodList)
    }
}
