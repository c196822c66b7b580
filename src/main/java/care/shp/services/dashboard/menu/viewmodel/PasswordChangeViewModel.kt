/*
 * Validates password input and sends a password change request, publishing the outcome on two
 * LiveData streams. The checkValidation overloads are synchronous checks built on
 * StringUtil.isValidPwd. requestModify sends the old and new password and sets modifyResult on
 * success or modifyErrorResult on failure, so the screen decides how to show errors. A token
 * refresh sends the same request again.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.network.BaseResponseModel
import care.shp.library.ui.base.ViewModelFactory
import care.shp.library.util.StringUtil
import care.shp.model.server.PasswordChangeModel

class PasswordChangeViewModel : ViewModel() {
    private var _modifyResult: MutableLiveData<PasswordChangeModel.RS> = MutableLiveData()
    private var _modifyErrorResult: MutableLiveData<BaseResponseModel> = MutableLiveData()

    val modifyResult: LiveData<PasswordChangeModel.RS>
        get() = _modifyResult
    val modifyErrorResult: LiveData<BaseResponseModel>
        get() = _modifyErrorResult

    /**
     * Returns false for null, otherwise whatever StringUtil.isValidPwd gives for the text.
     */
    fun checkValidation(password: String?): Boolean {
        if (password == null) {
            return false
        } else {
            if (!StringUtil.isValidPwd(password)) {
                return false
            }
            return true
        }
    }

    /**
     * All three values must be non-null and pass isValidPwd, and the new password must equal its
     * confirmation, so two valid but different new values still give false.
     */
    fun checkValidation(currentPassword: String?, newPassword: String?, newPasswordConfirm: String?): Boolean {
        if (currentPassword == null || newPassword == null || newPasswordConfirm == null) {
            return false
        } else {
            if (StringUtil.isValidPwd(currentPassword) &&
                StringUtil.isValidPwd(newPassword) &&
                StringUtil.isValidPwd(newPasswordConfirm) &&
                newPassword == newPasswordConfirm) {
                return true
            }
            return false
        }
    }

    fun requestModify(context: Context, oldPassword: String, newPassword: String) {
        val model = PasswordChangeModel(oldPassword, newPassword)
        val listener: IHTTPListener = object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?,
                                         code: String?, msg: String?,
                                         result: Any?) {
                // The failure code and message are copied into a new BaseResponseModel instead of
                // showing a dialog, so observers get both fields even when either one is null.
                _modifyErrorResult.value = BaseResponseModel().apply {
                    this.code = code
                    this.message = msg
                }
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                // After a token refresh nothing is published until the resent request completes.
                if (refreshToken) {
                    requestModify(context, oldPassword, newPassword)
                } else {
                    val response = result as PasswordChangeModel.RS
                    _modifyResult.value = response
                }
            }
        }
        SHPApplication.getInstance().requestManager.sendRequest(context, model, listener)
    }

    companion object {
        /**
         * Scoped to the activity, so fragments of that activity get the same instance and the same
         * results.
         */
        fun create(activity: BaseActivity): PasswordChangeViewModel {
            return ViewModelProvider(activity, ViewModelFactory(PasswordChangeViewModel::class.java))
                .get(PasswordChangeViewModel::class.java)
        }
    }
}
