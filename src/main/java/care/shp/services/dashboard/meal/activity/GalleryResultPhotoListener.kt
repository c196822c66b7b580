package care.shp.services.dashboard.meal.activity

/**
 * Hands the analysis progress and total to the activity, in that order.
 */
class GalleryResultPhotoListener(private val activity: MealSaveActivity) : (Int, Int) -> Unit {
    override fun invoke(progress: Int, max: Int) {
        activity.mealPhotoAPIListener(progress, max)
    }
}
