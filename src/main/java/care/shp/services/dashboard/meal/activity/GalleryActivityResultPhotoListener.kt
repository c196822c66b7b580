package care.shp.services.dashboard.meal.activity

/**
 * p1 and p2 go to mealPhotoAPIListener in the same order as in GalleryResultPhotoListener.
 */
class GalleryActivityResultPhotoListener(private val activity: MealSaveActivity) : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {
        activity.mealPhotoAPIListener(p1, p2)
    }
}
