/*
 * Saves a food as favorite or not favorite on a background IO coroutine, and records in
 * changedFavoriteFoodInfo that at least one save has succeeded.
 */
package care.shp.services.dashboard.meal.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import care.shp.common.base.activity.BaseActivity
import care.shp.library.util.StringUtil
import care.shp.model.server.MealBookmarkFoodSaveModel
import care.shp.server.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 즐겨찾기 음식 추가/삭제. 한 번이라도 저장되면 changedFavoriteFoodInfo 가 true 가 된다.
 */
class MealFavoriteViewModel : ViewModel() {

    var changedFavoriteFoodInfo = false
        private set

    fun requestSaveFavorite(activity: BaseActivity?, foodId: String?, isFavorite: Boolean) {
        activity ?: return
        foodId ?: return
        // The request runs on Dispatchers.IO outside viewModelScope, so the error dialog is moved
        // onto the activity's lifecycleScope to run on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                activity.requestManager.sendRequestSync(activity, MealBookmarkFoodSaveModel(foodId, StringUtil.toString(isFavorite)))
                // Set only after sendRequestSync returns without throwing; the flag is never reset
                // to false.
                changedFavoriteFoodInfo = true
            } catch (e: RequestManager.RequestException) {
                activity.lifecycleScope.launch { e.showErrorDialog(activity) }
            } catch (e: Exception) {
            }
        }
    }
}
