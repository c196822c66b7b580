package care.shp.services.dashboard.meal.activity

/**
 * Hands the meal id and meal number to the activity, in that order.
 */
class GalleryResultPhotoListener(private val activity: MealSaveActivity) : (Int, Int) -> Unit {
    override fun invoke(mealId: Int, mealNo: Int) {
        activity.mealPhotoAPIListener(mealId, mealNo)
    }
}
