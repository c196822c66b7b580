/*
 * Keeps the member profile for the home dashboard: requestProfile sends ProfileModel through the
 * activity's RequestManager and publishes the answer through profileData. A request error shows
 * its own dialog, and any other exception leaves the last value in place.
 */
package care.shp.services.dashboard.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.model.server.ProfileModel
import care.shp.server.RequestManager

/**
 * 회원 프로필. 응답은 요청 처리 중에 저장되므로(CommonUtil.getProfile) 여기서는 화면에 알리기만 한다.
 */
class ProfileViewModel : ViewModel() {

    private val profileLiveData = MutableLiveData<ProfileModel.RS>()

    val profileData: LiveData<ProfileModel.RS>
        get() = profileLiveData

    suspend fun requestProfile(activity: BaseActivity) {
        try {
            // Setting value directly means the caller must resume this suspend function on the
            // main thread; when a request throws, the previous profile stays published.
            profileLiveData.value = activity.requestManager.sendRequestSync(activity, ProfileModel())
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(activity)
        } catch (e: Exception) {
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel() as T
        }
    }
}
