/*
 * Keeps three food lists for the search home: recent foods, bookmarked foods and the current
 * selection. The recent and bookmark loads start on Dispatchers.IO. The recent list is set by the
 * top-level requestRecentListResult, and that function and requestRecentListError both close the
 * progress shown when loading starts. Selection changes are applied to a copy of the list, which
 * then replaces the LiveData value.
 */
package care.shp.services.dashboard.meal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import care.shp.common.base.activity.BaseActivity
import care.shp.model.data.MealFoodInfo
import care.shp.model.server.MealBookmarkFoodListModel
import care.shp.model.server.MealRecentFoodSearchModel
import care.shp.server.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 음식 검색 홈: 최근 먹은 음식(탭 0), 즐겨찾기 음식(탭 1)과 선택한 음식 목록.
 */
class MealSearchMainViewModel : ViewModel() {

    /**
     * Internal so the top-level requestRecentListResult can set it from outside the class.
     */
    internal val recentLiveData = MutableLiveData<List<MealFoodInfo>>(emptyList())
    val recentFoodList: LiveData<List<MealFoodInfo>> get() = recentLiveData

    private val bookmarkLiveData = MutableLiveData<List<MealFoodInfo>>(emptyList())
    val bookmarkFoodList: LiveData<List<MealFoodInfo>> get() = bookmarkLiveData

    private val selectedLiveData = MutableLiveData<List<MealFoodInfo>>(emptyList())
    val selectedFoodList: LiveData<List<MealFoodInfo>> get() = selectedLiveData

    fun requestRecentList(activity: BaseActivity) {
        activity.showProgress()
        // The progress shown here is closed by requestRecentListResult or requestRecentListError
        // below.
        CoroutineScope(Dispatchers.IO).launch { requestRecentList(activity, this@MealSearchMainViewModel) }
    }

    fun requestBookmarkList(activity: BaseActivity) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val rs = activity.requestManager.sendRequestSync(activity, MealBookmarkFoodListModel())
                // The value is set on the activity's lifecycleScope because LiveData.value must be
                // set on the main thread; null items become an empty list.
                activity.lifecycleScope.launch { bookmarkLiveData.value = rs.items ?: emptyList() }
            } catch (e: RequestManager.RequestException) {
                activity.lifecycleScope.launch { e.showErrorDialog(activity) }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 검색 화면에서 고른 음식을 선택 목록에 더한다. 이미 있는 음식(foodId)은 건너뛴다.
     */
    fun addSelectedFood(foods: List<MealFoodInfo>) {
        // Example: with A selected, adding A and B appends only B, which is marked selected.
        val list = selectedLiveData.value.orEmpty().toMutableList()
        foods.filter { food -> list.none { it.foodId == food.foodId } }.forEach {
            it.isSelected = true
            list.add(it)
        }
        selectedLiveData.value = list
    }

    /**
     * 체크 상태(isSelected)에 따라 선택 목록에 넣거나 뺀다. 탭 번호는 groupSeq 로 기록한다.
     */
    fun updateSelectedFood(tabPosition: Int, food: MealFoodInfo) {
        // groupSeq is written on the passed object itself before the list is searched.
        food.groupSeq = tabPosition
        val list = selectedLiveData.value.orEmpty().toMutableList()
        // Matching entries are removed first, and the food is then appended at the end only when
        // it is checked, so unchecking removes it.
        list.removeAll(UpdateSelectedFoodPredicate(food))
        if (food.isSelected) list.add(food)
        selectedLiveData.value = list
    }
}

internal fun requestRecentListResult(viewModel: MealSearchMainViewModel, rs: MealRecentFoodSearchModel.RS, activity: BaseActivity) {
    activity.dismissProgress()
    // updateLegacyFormat runs before foodList is read, and a missing list at any level becomes
    // empty.
    rs.updateLegacyFormat()
    viewModel.recentLiveData.value = rs.foodList?.data?.items ?: emptyList()
}

internal fun requestRecentListError(activity: BaseActivity, e: RequestManager.RequestException) {
    activity.dismissProgress()
    e.showErrorDialog(activity)
}
