/*
 * Fetches one FAQ entry by id and publishes the whole server response in a LiveData. A failure
 * shows the shared fail dialog, and a success flagged as a token refresh resends the same request
 * instead of publishing.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseFAQDetailModel

class UseFAQDetailViewModel : UseDefaultDetailViewModel() {
    private val _data = MutableLiveData<UseFAQDetailModel.RS>()
    val data: LiveData<UseFAQDetailModel.RS>
        get() = _data

    /**
     * Builds the request for the given id and sends it through the application's request manager;
     * only the listener callbacks deliver the result, and unlike the guide and inquiry detail
     * models neither callback calls the IHTTPListener super implementation.
     */
    fun requestData(context: Context, id: Int) {
        val model = UseFAQDetailModel(id)
        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                DialogUtil.showFailDialog(context, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    // Token was refreshed: send the same request again
                    requestData(context, id)
                } else {
                    // The cast throws if the result is null or of another type.
                    _data.value = result as UseFAQDetailModel.RS
                }
            }
        }

        SHPApplication.getInstance().requestManager.sendRequest(context, model, listener)
    }

    companion object {
        /**
         * The provider is scoped to the activity, so repeated calls with the same activity return
         * the same instance.
         */
        fun create(activity: BaseActivity): UseFAQDetailViewModel {
            return ViewModelProvider(activity, ViewModelFactory(UseFAQDetailViewModel::class.java))[UseFAQDetailViewModel::class.java]
        }
    }
}
