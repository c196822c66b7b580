/*
 * Fetches one inquiry's detail by id and publishes the inqryInfo part of the response. Both
 * callbacks run the IHTTPListener super implementation first. A failure then shows the fail
 * dialog, and a success flagged as a token refresh resends the request with the same arguments.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseInquiryDetailModel

class UseInquiryDetailViewModel : UseDefaultDetailViewModel() {
    private val _data = MutableLiveData<UseInquiryDetailModel.RS.InquiryDetail>()
    val data: LiveData<UseInquiryDetailModel.RS.InquiryDetail>
        get() = _data

    /**
     * Sends the request through the application's request manager and returns at once; data
     * changes only in onSuccess, on a response that is not flagged as a token refresh.
     */
    fun requestInquiryData(baseActivity: BaseActivity, id: Int) {
        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)
                if (refreshToken) {
                    // Token was refreshed: send the same request again
                    requestInquiryData(baseActivity, id)
                } else {
                    // The cast throws if the result is null or not a UseInquiryDetailModel.RS.
                    _data.value = (result as UseInquiryDetailModel.RS).inqryInfo
                }
            }
        }

        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, UseInquiryDetailModel(id), listener)
    }

    companion object {
        fun create(activity: BaseActivity): UseInquiryDetailViewModel {
            // Scoped to the activity, so the same activity always gets the same instance.
            return ViewModelProvider(activity, ViewModelFactory(UseInquiryDetailViewModel::class.java))[UseInquiryDetailViewModel::class.java]
        }
    }
}
