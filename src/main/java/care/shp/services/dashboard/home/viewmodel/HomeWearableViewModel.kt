package care.shp.services.dashboard.home.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.SHPApplication
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IBandStateUpdateListener

/**
 * 웨어러블 연결 상태(0 끊김, 2 연결 등 밴드 상태 코드)와 오늘 걸음 수.
 */
class HomeWearableViewModel : ViewModel() {

    private val stateLiveData = MutableLiveData<Int?>()
    val wearableState: LiveData<Int?>
        get() = stateLiveData

    private val stepLiveData = MutableLiveData<Long>()
    val stepCount: LiveData<Long>
        get() = stepLiveData

    private val wearableManager get() = SHPApplication.instance.mWearableManager

    /**
     * 현재 연결 상태와 걸음 수를 읽고, 이후 걸음 수 갱신을 받는다.
     */
    fun init() {
        stateLiveData.value = if (wearableManager.isConnected()) 2 else 0
        stepLiveData.value = wearableManager.getStepCountValue()
        wearableManager.onUpdateStepCount = { stepLiveData.postValue(it) }
    }

    /**
     * 밴드 연결 상태 알림을 받는다. 다른 화면이 콜백을 가져간 뒤 돌아오면 다시 부른다.
     */
    fun enableWearableStateListener() {
        wearableManager.setBandConnectionStateCallback(object : IBandStateUpdateListener {
            override fun onStateUpdate(state: Int, data: Any?) {
                stateLiveData.postValue(state)
            }
        })
    }

    /**
     * 걸음 수를 잰 기기 이름. 연결한 기기가 없으면 "모바일".
     */
    fun getWearableName(context: Context): String {
        return if (PreferencesUtil.getDeviceName(context).isNotEmpty()) wearableManager.getName() ?: "" else "모바일"
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeWearableViewModel() as T
        }
    }
}
