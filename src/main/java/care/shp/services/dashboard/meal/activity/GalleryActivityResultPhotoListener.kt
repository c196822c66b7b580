package care.shp.services.dashboard.meal.activity

/**
 * progress and max go to mealPhotoAPIListener in the same order as in GalleryResultPhotoListener.
 */
class GalleryActivityResultPhotoListener(private val activity: MealSaveActivity) : (Int, Int) -> Unit {
    override fun invoke(progress: Int, max: Int) {
        activity.mealPhotoAPIListener(progress, max)
    }
}
