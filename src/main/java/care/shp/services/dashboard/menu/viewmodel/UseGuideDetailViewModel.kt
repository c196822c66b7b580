/*
 * Fetches one guide's detail by id and publishes the guideInfo part of the response. Both
 * callbacks first run the IHTTPListener super implementation. A failure then shows the fail
 * dialog, and a success flagged as a token refresh resends the same request.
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
import care.shp.model.server.UseGuideDetailModel

class UseGuideDetailViewModel : UseDefaultDetailViewModel() {
    private val _guide = MutableLiveData<UseGuideDetailModel.RS.GuideDetail>()
    val guide: LiveData<UseGuideDetailModel.RS.GuideDetail>
        get() = _guide

    /**
     * Each refreshed success triggers another full request with the same activity and id, and only
     * a success that is not a refresh updates guide.
     */
    fun requestGuideDetail(baseActivity: BaseActivity, id: Int) {
        val listener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(baseActivity, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)

                if (refreshToken) {
                    // Token was refreshed: send the same request again
                    requestGuideDetail(baseActivity, id)
                } else {
                    // Only guideInfo is kept; the cast throws if the result is not a
                    // UseGuideDetailModel.RS.
                    _guide.value = (result as UseGuideDetailModel.RS).guideInfo
                }
            }
        }

        SHPApplication.getInstance().requestManager.sendRequest(baseActivity, UseGuideDetailModel(id), listener)
    }

    companion object {
        fun create(activity: BaseActivity): UseGuideDetailViewModel {
            // Scoped to the activity, so the same instance is returned for the same activity.
            return ViewModelProvider(activity, ViewModelFactory(UseGuideDetailViewModel::class.java))[UseGuideDetailViewModel::class.java]
        }
    }
}
