package care.shp.services.dashboard.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.server.RequestManager

/**
 * 홈 대시보드 카드 데이터. 홈 탭의 카드 뷰들과 메뉴 탭이 함께 본다.
 */
class HomeDashboardViewModel : ViewModel() {

    private val dashboardLiveData = MutableLiveData<HomeDashboardModel.RS>()

    val dashboardData: LiveData<HomeDashboardModel.RS>
        get() = dashboardLiveData

    /**
     * 실패하면 오류 창을 띄우고 이전 데이터를 그대로 둔다.
     */
    suspend fun requestGetHomeData(activity: BaseActivity) {
        try {
            dashboardLiveData.value = activity.requestManager.sendRequestSync(activity, HomeDashboardModel()).also {
                // The member's goals, which the goal-complete check (HomeDialogViewModel) compares today's values with.
                PreferencesUtil.setGoalStepCount(activity, it.glStep)
                PreferencesUtil.setGoalIntakeWater(activity, it.glWater)
                // Premium classes open for the member (VodMainActivity shows their tab).
                PreferencesUtil.isPremiumClassYn(activity, StringUtil.isY(it.prmuVodYn))
            }
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(activity)
        } catch (e: Exception) {
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeDashboardViewModel() as T
        }
    }
}
