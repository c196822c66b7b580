/*
 * Loads one notice by id and exposes its detail through notice, building on
 * UseDefaultDetailViewModel. requestNoticeDetail sends the request through the app's request
 * manager. On success it publishes the noticeInfo part of the response. On a refreshed token it
 * sends the same id again, and on failure it shows a dialog with the server code.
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
import care.shp.model.server.UseNoticeDetailModel

class UseNoticeDetailViewModel : UseDefaultDetailViewModel() {

    private val mutableNotice = MutableLiveData<UseNoticeDetailModel.RS.NoticeDetail>()
    val notice: LiveData<UseNoticeDetailModel.RS.NoticeDetail> get() = mutableNotice

    /**
     * The id is captured by the listener, so a retry after a token refresh asks for the same
     * notice.
     */
    fun requestNoticeDetail(baseActivity: BaseActivity, id: Int) {
        val api = UseNoticeDetailModel(id)
        val listener = object : IHTTPListener() {
            override fun <RQ : Any?, RS : Any?> onFail(
                request: IBaseRequest<RQ, RS>?,
                code: String?,
                msg: String?,
                result: Any?
            ) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ : Any?, RS : Any?> onSuccess(
                request: IBaseRequest<RQ, RS>?,
                result: Any?,
                refreshToken: Boolean
            ) {
                super.onSuccess(request, result, refreshToken)
                if (refreshToken) {
                    // Token was refreshed, send the request again
                    requestNoticeDetail(baseActivity, id)
                } else {
                    // Only the noticeInfo field reaches observers; the rest of the response is not
                    // kept.
                    mutableNotice.value = (result as UseNoticeDetailModel.RS).noticeInfo
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    companion object {

        /**
         * Scoped to the activity, so every call with the same activity returns one shared instance
         * and its notice.
         */
        fun create(activity: BaseActivity): UseNoticeDetailViewModel {
            val factory = ViewModelFactory(UseNoticeDetailViewModel::class.java)
            return ViewModelProvider(activity, factory).get(UseNoticeDetailViewModel::class.java)
        }
    }
}
