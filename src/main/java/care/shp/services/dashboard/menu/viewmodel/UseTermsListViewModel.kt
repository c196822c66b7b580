/*
 * Loads the terms list and sends updates to chosen terms. requestList publishes the whole response
 * to data. requestUpdate sends the given list and does nothing further on a normal success
 * response. Both send themselves again when the listener reports a refreshed token, and show a
 * failure dialog with the server code on failure.
 */
package care.shp.services.dashboard.menu.viewmodel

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
import care.shp.model.server.UseTermsListModel
import care.shp.model.server.UseTermsUpdateModel

class UseTermsListViewModel : ViewModel() {

    private val mutableData = MutableLiveData<UseTermsListModel.RS>()
    /**
     * data starts as a read-only view of mutableData; requestList writes only to mutableData, so
     * observers must watch the object data holds at that time.
     */
    var data: LiveData<UseTermsListModel.RS> = mutableData

    /**
     * Each successful call replaces the whole published response rather than merging with an
     * earlier one.
     */
    fun requestList(baseActivity: BaseActivity) {
        val api = UseTermsListModel()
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
                    requestList(baseActivity)
                } else {
                    // The full response object is posted, so observers read the terms from it
                    // themselves.
                    mutableData.value = result as UseTermsListModel.RS
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    fun requestUpdate(baseActivity: BaseActivity, terms: List<UseTermsUpdateModel.UpdateTermsModel>?) {
        // A null or empty list returns before any request is built, so no server call is made and
        // no callback runs.
        if (terms.isNullOrEmpty()) return
        val api = UseTermsUpdateModel(terms)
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
                // After a token refresh the update is sent again
                if (refreshToken) {
                    // The retry passes the same terms, which already passed the non-empty check,
                    // so it always sends a request again.
                    requestUpdate(baseActivity, terms)
                }
            }
        }
        // The listener only reacts to failure and to a refreshed token, so a caller learns nothing
        // back from a plain success.
        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, api, listener)
    }

    companion object {

        /**
         * Scoped to the activity, so the same instance and data are shared by every caller using
         * that activity.
         */
        fun create(activity: BaseActivity): UseTermsListViewModel {
            val factory = ViewModelFactory(UseTermsListViewModel::class.java)
            return ViewModelProvider(activity, factory).get(UseTermsListViewModel::class.java)
        }
    }
}
