/*
 * Runs a login request without a screen of its own and reports the outcome to its caller through
 * the activity result. onCreate reads the login model, the company flag and the SNS id from the
 * intent, then sends the request. On success, loginListener stores the returned tokens, point
 * balance and report-menu flags in preferences and finishes with RESULT_OK. On failure, it
 * branches on the server code: a duplicate-login retry, a not_exist_user result, a dormant-account
 * path or a generic fail dialog. The SNS dormant path sends an OTPCheckModel request and then
 * calls requestLogin again, reusing the same loginModel.
 */
package care.shp.services.auth.activity

import android.content.Intent
import android.os.Bundle

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.LoginModel
import care.shp.model.server.OTPCheckModel

class LoginLogicActivity : BaseActivity() {
    /**
     * Read from the login_type_company extra and used only for code 9216, where a company login
     * gets a fail dialog instead of returning the not_exist_user flag.
     */
    var companyLogin: Boolean = false

    /**
     * Sent by requestLogin and changed in place for the duplicate-login retry, so every later
     * request from this instance, including a retry after reactivation, carries duplication_login
     * = true.
     */
    lateinit var loginModel: LoginModel
    /**
     * Passed as the first argument of OTPCheckModel in the SNS dormant flow; it becomes an empty
     * string when the extra is absent.
     */
    lateinit var snsId: String
    /**
     * Turns off the exit animation, so every finish path in this class closes the activity without
     * a visible transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        companyLogin = intent.getBooleanExtra("login_type_company", false)
        // Without a LoginModel extra, onCreate returns before any request is sent, so loginModel
        // and snsId stay unset.
        val model = intent.getSerializableExtra("loginModel") as LoginModel? ?: return
        loginModel = model
        snsId = intent.getStringExtra("snsId") ?: ""
        requestLogin()
    }

    /**
     * Sends the stored loginModel with loginListener; the SNS reactivation success dialog also
     * calls it to log in again.
     */
    fun requestLogin() {
        requestManager.sendRequest(this, this.loginModel, this.loginListener)
    }

    val loginListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // The token fields are read with safe calls, so a missing resultToken passes null for
            // both the access and the refresh token.
            val rs = result as LoginModel.RS
            PreferencesUtil.setAccessToken(this@LoginLogicActivity, rs.resultToken?.access_token)
            PreferencesUtil.setRefreshToken(this@LoginLogicActivity, rs.resultToken?.refresh_token)
            PreferencesUtil.setAvailablePoint(this@LoginLogicActivity, rs.avaPoint)
            PreferencesUtil.setProgramReportMenuVisible(this@LoginLogicActivity, rs.finalReport)
            PreferencesUtil.setProgramReportMenuPointVisible(this@LoginLogicActivity, rs.rptReadChk)
            // RESULT_OK is set before finish so the caller receives it in its result callback.
            this@LoginLogicActivity.setResult(RESULT_OK)
            this@LoginLogicActivity.finish()
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Dispatches on the server code; a null code matches none of the string cases and goes
            // to the else branch.
            when (code) {
                "9228" -> {
                    // The left button cancels and closes; the right button resends the same
                    // request with the duplicate flag set.
                    DialogUtil.showConfirmDialog(this@LoginLogicActivity,
                        getString(R.string.login_duplication_message),
                        resources.getString(R.string.common_login),
                        object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                this@LoginLogicActivity.setResult(RESULT_CANCELED)
                                this@LoginLogicActivity.finish()
                            }

                            override fun onRightClick() {
                                // Retry the login, allowing it to replace the existing session
                                (loginModel.rq as LoginModel.RQ?)?.duplication_login = true
                                // Reuses loginListener, so a failure of the retry passes through
                                // this same code dispatch.
                                requestManager.sendRequest(
                                    this@LoginLogicActivity,
                                    loginModel,
                                    loginListener
                                )
                            }
                        })
                }
                "9216" -> {
                    if (companyLogin) {
                        DialogUtil.showFailDialog(
                            this@LoginLogicActivity,
                            code,
                            object : IDialogButtonListener() {
                                override fun onLeftClick() {
                                    this@LoginLogicActivity.setResult(RESULT_CANCELED)
                                    this@LoginLogicActivity.finish()
                                }
                            })
                    } else {
                        // A personal login returns at once, with no dialog, and puts
                        // not_exist_user = true in the result data for the caller to act on.
                        this@LoginLogicActivity.setResult(
                            RESULT_CANCELED,
                            Intent().putExtra("not_exist_user", true)
                        )
                        this@LoginLogicActivity.finish()
                    }
                }
                "9229" -> {
                    handleDormantAccount()
                }
                else -> {
                    DialogUtil.showFailDialog(
                        this@LoginLogicActivity,
                        code,
                        object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                this@LoginLogicActivity.setResult(RESULT_CANCELED)
                                this@LoginLogicActivity.finish()
                            }
                        })
                }
            }
        }
    }

    // E-mail accounts are sent to the dormant account screen; SNS accounts are reactivated by request
    private fun handleDormantAccount() {
        (loginModel.rq as LoginModel.RQ?)?.let { rq ->
            if (rq.username?.contains("@") == true) {
                showDormantAccountDialog()
            } else {
                // Any username without an "@" takes this SNS path, including a null username,
                // because rq.username?.contains("@") == true is then false.
                showSnsDormantDialog(rq.getSnsType())
            }
        }
    }

    private fun showDormantAccountDialog() {
        DialogUtil.showFailDialog(this, "9229", object : IDialogButtonListener() {
            override fun onLeftClick() {
                // Opens DormantAccountActivity and finishes without calling setResult, so the
                // caller gets the default result.
                val intent = Intent(this@LoginLogicActivity, DormantAccountActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    private fun showSnsDormantDialog(snsType: String?) {
        DialogUtil.showConfirmDialog(
            this,
            getString(R.string.login_dormant_account),
            object : IDialogButtonListener() {
                // The left button only finishes; no result is set on this path.
                override fun onLeftClick() {
                    this@LoginLogicActivity.finish()
                }

                // Sends an OTPCheckModel built from snsId and the SNS type through its own
                // listener; on success, the right button of a title dialog repeats the original
                // login through requestLogin.
                override fun onRightClick() {
                    requestManager.sendRequest(
                        this@LoginLogicActivity,
                        OTPCheckModel(snsId, null, snsType),
                        object : IHTTPListener() {
                            override fun <RQ, RS> onSuccess(
                                request: IBaseRequest<RQ, RS>?,
                                result: Any?,
                                refreshToken: Boolean
                            ) {
                                DialogUtil.showTitleDialog(
                                    this@LoginLogicActivity,
                                    getString(R.string.login_dormant_sns_success),
                                    object : IDialogButtonListener() {
                                        override fun onRightClick() {
                                            this@LoginLogicActivity.requestLogin()
                                        }
                                    })
                            }

                            override fun <RQ, RS> onFail(
                                request: IBaseRequest<RQ, RS>?,
                                code: String?,
                                msg: String?,
                                result: Any?
                            ) {
                                // Runs the base failure handling first, then shows its own fail
                                // dialog with the code and message and no button listener.
                                super.onFail(request, code, msg, result)
                                DialogUtil.showFailDialog(
                                    this@LoginLogicActivity,
                                    code,
                                    msg,
                                    null
                                )
                            }
                        })
                }
            })
    }
}
