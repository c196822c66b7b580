/*
 * Fetches the recent food search list with a blocking request, then hands the response or a
 * request error to handler coroutines launched on the activity's lifecycle scope.
 */
package care.shp.services.dashboard.meal.viewmodel

import androidx.lifecycle.lifecycleScope
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.MealRecentFoodSearchModel
import care.shp.server.RequestManager
import kotlinx.coroutines.launch

internal suspend fun requestRecentList(activity: BaseActivity, viewModel: MealSearchMainViewModel) {
    try {
        val rs = activity.requestManager.sendRequestSync(activity, MealRecentFoodSearchModel()) as MealRecentFoodSearchModel.RS
        activity.lifecycleScope.launch {
            requestRecentListResult(viewModel, rs, activity)
        }
    } catch (e: RequestManager.RequestException) {
        activity.lifecycleScope.launch { requestRecentListError(activity, e) }
    } catch (e: Exception) {
        // Any other failure only hides the progress indicator, and nothing reaches the view model.
        activity.lifecycleScope.launch { activity.dismissProgress() }
    }
}
