/*
 * Passes the selected food entry unchanged to the activity's onItemSelectedListener and does
 * nothing else.
 */
package care.shp.services.dashboard.meal.activity

import care.shp.model.data.MealFoodInfo

class FoodItemSelectedHandler(private val activity: MealSaveActivity) : (MealFoodInfo) -> Unit {
    override fun invoke(foodInfo: MealFoodInfo) {
        activity.onItemSelectedListener(foodInfo)
    }
}
