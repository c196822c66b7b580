/*
 * Loads and saves the member's bookmarked exercises for screens that observe its LiveData.
 * requestData fetches the bookmark list and the full exercise list, and wraps each exercise in a
 * BookmarkExercise so both lists share one type. requestUpdate sends an ordered list of exercise
 * IDs and publishes the server response. Both show a failure dialog on error and send themselves
 * again with the same arguments when the listener reports a token refresh.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.BookmarkExerciseModel
import care.shp.model.server.BookmarkExerciseModifyModel

class BookmarkExerciseViewModel : ViewModel() {
    companion object {
        /**
         * ViewModelProvider keyed by the activity returns the same instance for repeated calls on
         * that activity, so every screen in it shares the same lists.
         */
        fun create(activity: BaseActivity): BookmarkExerciseViewModel {
            return ViewModelProvider(activity, ViewModelFactory(BookmarkExerciseViewModel::class.java))
                .get(BookmarkExerciseViewModel::class.java)
        }
    }

    private val _bookmarkExerciseList: MutableLiveData<List<BookmarkExerciseModel.RS.BookmarkExercise>> = MutableLiveData()
    private val _exerciseList: MutableLiveData<List<BookmarkExerciseModel.RS.BookmarkExercise>> = MutableLiveData()
    private val _updateResult: MutableLiveData<BookmarkExerciseModifyModel.RS> = MutableLiveData()

    val bookmarkExerciseList: LiveData<List<BookmarkExerciseModel.RS.BookmarkExercise>>
        get() = _bookmarkExerciseList
    val exerciseList: LiveData<List<BookmarkExerciseModel.RS.BookmarkExercise>>
        get() = _exerciseList
    val updateResult: LiveData<BookmarkExerciseModifyModel.RS>
        get() = _updateResult

    fun requestData(context: Context) {
        val model = BookmarkExerciseModel()
        val listener: IHTTPListener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(context, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // On a token refresh the response is not used: the request is sent again, and the
                // LiveData stays untouched until that call succeeds.
                if (refreshToken) {
                    requestData(context)
                } else {
                    val response = result as BookmarkExerciseModel.RS
                    _bookmarkExerciseList.value = response.exrcsBkmkList
                    // If exrcsList is null, exerciseList is set to null rather than to an empty
                    // list.
                    _exerciseList.value = response.exrcsList?.map {
                        BookmarkExerciseModel.RS.BookmarkExercise(it)
                    }
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(context, model, listener)
    }

    fun requestUpdate(context: Context, exercises: List<BookmarkExerciseModel.RS.BookmarkExercise>?) {
        // A null list sends nothing and leaves updateResult unchanged.
        if (exercises == null) {
            return
        }

        // 순서는 ID가 있는 항목에만 매겨진다.
        var order = 0
        // Items with an empty exrcsId are dropped, so for the IDs "a", "" and "c" the request
        // holds (0, "a") and (1, "c").
        val model = BookmarkExerciseModifyModel(exercises.mapNotNull { exercise ->
            if (exercise.exrcsId.isNotEmpty()) {
                BookmarkExerciseModifyModel.RQ.BookmarkModifyExercise(order++, exercise.exrcsId)
            } else {
                null
            }
        }.toMutableList())
        val listener: IHTTPListener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?,
                                         code: String?, msg: String?,
                                         result: Any?) {
                DialogUtil.showFailDialog(context, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    // The retry reuses the original list, so the orders are rebuilt from 0 out of
                    // it.
                    requestUpdate(context, exercises)
                } else {
                    val response = result as BookmarkExerciseModifyModel.RS
                    _updateResult.value = response
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(context, model, listener)
    }
}
