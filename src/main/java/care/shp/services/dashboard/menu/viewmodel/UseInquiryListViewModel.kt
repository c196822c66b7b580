/*
 * Loads the inquiry list in a single request and publishes it through the base class's list
 * LiveData. It fetches through requestInquiryList and does not override loadPage, so the base
 * requestList and requestNextList only change page and send nothing to the server.
 */
package care.shp.services.dashboard.menu.viewmodel

import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.model.server.UseInquiryListModel

class UseInquiryListViewModel : UseDefaultListViewModel<UseInquiryListModel.RS.Inquiry>() {
    fun requestInquiryList(baseActivity: BaseActivity) {
        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)
                if (refreshToken) {
                    // Token was refreshed: send the same request again
                    requestInquiryList(baseActivity)
                } else {
                    // Each response that is not a refresh replaces the whole list, and this class
                    // never sets hasNextPage.
                    mutableList.value = (result as UseInquiryListModel.RS).inqryList
                }
            }
        }

        // UseInquiryListModel gets no page or size arguments from this view model.
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, UseInquiryListModel(), listener)
    }

    companion object {
        fun create(activity: BaseActivity): UseInquiryListViewModel {
            return ViewModelProvider(activity, ViewModelFactory(UseInquiryListViewModel::class.java))[UseInquiryListViewModel::class.java]
        }
    }
}
