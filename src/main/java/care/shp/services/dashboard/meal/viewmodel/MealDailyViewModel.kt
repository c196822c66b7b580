/*
 * Serves the daily meal tab. requestDailyData fetches one day's intake into getMealData. The two
 * empty-stomach calls send a save or a delete through the shared request helper, which runs on
 * viewModelScope and calls the given callback only after the server call returns. Request errors
 * show their dialog, and any other exception skips the callback.
 */
package care.shp.services.dashboard.meal.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import care.shp.library.util.DateUtil
import care.shp.model.data.BaseSaveMealFoodInfo
import care.shp.model.server.MealDeleteModel
import care.shp.model.server.MealIntakeDailyModel
import care.shp.model.server.MealSaveModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import kotlinx.coroutines.launch
import java.util.Date

/**
 * 식단 탭: 하루 식사 기록 조회와 공복 기록/취소.
 */
class MealDailyViewModel : ViewModel() {

    private val mealData = MutableLiveData<MealIntakeDailyModel.RS?>()

    fun getMealData(): LiveData<MealIntakeDailyModel.RS?> = mealData

    /**
     * date 는 "yyyyMMdd".
     */
    fun requestDailyData(context: Context?, date: String) {
        // A null context skips the request. The LiveData is set from viewModelScope, which runs on
        // the main dispatcher.
        context ?: return
        viewModelScope.launch {
            try {
                mealData.value = RequestManager.getInstance().sendRequestSync(context, MealIntakeDailyModel(date))
            } catch (e: RequestManager.RequestException) {
                e.showErrorDialog(context)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 끼니를 공복으로 저장한다. 성공하면 onSaved 를 부른다.
     */
    fun requestEmptyStomach(context: Context?, date: Date?, type: MealSaveActivity.MealType, onSaved: () -> Unit) {
        // A missing date sends nothing, and onSaved is never called.
        date ?: return
        // One row stands for the meal: the meal type code, the day and the time taken from date,
        // and emptyStmch Y.
        val food = BaseSaveMealFoodInfo().apply {
            mealType = type.code
            intakeDate = DateUtil.format(date, "yyyyMMdd")
            hhmm = DateUtil.format(date, "HHmm")
            emptyStmch = "Y"
        }
        request(context, onSaved) { RequestManager.getInstance().sendRequestSync(context, MealSaveModel(listOf(food))) }
    }

    /**
     * 공복 기록을 지운다. 성공하면 onRemoved 를 부른다.
     */
    fun requestRemoveEmptyStomach(context: Context?, type: MealSaveActivity.MealType?, date: Date?, onRemoved: () -> Unit) {
        type ?: return
        date ?: return
        // Deletion is keyed by day and meal type code only, not by time.
        request(context, onRemoved) { RequestManager.getInstance().sendRequestSync(context, MealDeleteModel(DateUtil.format(date, "yyyyMMdd"), type.code)) }
    }

    /**
     * The value returned by send is ignored. With a null context, neither send nor onDone runs.
     */
    private fun request(context: Context?, onDone: () -> Unit, send: suspend () -> Any) {
        context ?: return
        viewModelScope.launch {
            try {
                send()
                onDone()
            } catch (e: RequestManager.RequestException) {
                e.showErrorDialog(context)
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MealDailyViewModel() as T
        }
    }
}
