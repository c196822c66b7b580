/*
 * Holds a fitness user's info in LiveData and sends two server requests through RequestManager:
 * one fetches that info and one ends the user's certification. Both use the same callback pattern.
 * On failure a fail dialog shows the error code. On success with refreshToken true, the same
 * request is sent again with the same activity; otherwise the result is applied. A caller observes
 * userInfo to receive the fetched certInfo, while the resign path ends in an alert whose left
 * button calls completeResign on the activity.
 */
package care.shp.proto.pi.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.proto.pi.activity.FitnessInfoActivity
import care.shp.proto.pi.model.FitnessResignModel
import care.shp.proto.pi.model.FitnessUserInfoModel
import care.shp.server.RequestManager

class FitnessInfoViewModel : ViewModel()
{
    /**
     * Written only by the non-refresh success branch of requestFitnessInfo; observers receive the
     * certInfo part of the response, not the whole response.
     */
    var userInfo = MutableLiveData<FitnessUserInfoModel.FitnessUserInfo>()

    // REQUEST - 피트니스 사용자 정보 조회
    fun requestFitnessInfo(activity: BaseActivity)
    {
        FitnessUserInfoModel().apply {
            RequestManager.getInstance().sendRequest(activity, this, object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    DialogUtil.showFailDialog(activity, code)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    // With refreshToken set, this response is not used; the whole request is
                    // resent, so the data arrives through the later call's callback.
                    if (refreshToken) {
                        requestFitnessInfo(activity)
                    } else {
                        // The cast expects the listener to hand back a FitnessUserInfoModel.RS;
                        // any other type throws ClassCastException here.
                        userInfo.value = (result as FitnessUserInfoModel.RS).certInfo
                    }
                }
            })
        }
    }

    // REQUEST - 피트니스 사용자 인증 해제
    fun requestResign(activity: FitnessInfoActivity) {
        FitnessResignModel().apply {
            RequestManager.getInstance().sendRequest(activity, this, object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    DialogUtil.showFailDialog(activity, code)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    if (refreshToken) {
                        // Resending uses the same activity, so the resulting dialogs still attach
                        // to the screen that started the request.
                        requestResign(activity)
                    } else {
                        activity.apply {
                            // completeResign runs only when the left button is pressed, so the
                            // activity stays as it is until the user confirms.
                            DialogUtil.showAlertDialog(activity, getString(R.string.fitness_info_resign_complete_title), object : IDialogButtonListener() {
                                override fun onLeftClick() {
                                    completeResign()
                                }
                            })
                        }
                    }
                }
            })
        }
    }
}
