/*
 * Loads one month of meal photos: requestAlbumData formats the given date as yyyyMM, sends
 * MealAlbumModel on viewModelScope and publishes the response's mealAlbumInfo map through
 * albumData.
 */
package care.shp.services.dashboard.meal.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import care.shp.library.util.DateUtil
import care.shp.model.server.MealAlbumModel
import care.shp.server.RequestManager
import kotlinx.coroutines.launch
import java.util.Date

/**
 * 식단 앨범: 한 달치 식사 사진(날짜 yyyyMMdd 별 목록).
 */
class MealAlbumViewModel : ViewModel() {

    private val albumLiveData = MutableLiveData<HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>>?>()

    val albumData: LiveData<HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>>?>
        get() = albumLiveData

    fun requestAlbumData(context: Context?, date: Date) {
        // Without a context nothing is requested, and albumData keeps its last value.
        context ?: return
        viewModelScope.launch {
            try {
                // Any day in a month produces the same request, since only the year and month are
                // sent. A null mealAlbumInfo is published as null, so observers get a null map.
                albumLiveData.value = RequestManager.getInstance()
                    .sendRequestSync(context, MealAlbumModel(DateUtil.format(date, "yyyyMM"))).mealAlbumInfo
            } catch (e: RequestManager.RequestException) {
                e.showErrorDialog(context)
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MealAlbumViewModel() as T
        }
    }
}
