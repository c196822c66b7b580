package care.shp.services.auth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.LoginModel
import care.shp.model.server.TokenValidateModel
import care.shp.model.server.VersionCheckModel
import care.shp.services.challenge.model.DeepLinkData

/**
 * Launcher. Checks the app version, asks for the permissions (PermissionActivity, for a result),
 * then validates the stored token: with a valid one the dashboard opens, otherwise the login
 * screen. The launching intent (notification, push, deep link) travels on as DeepLinkData.
 */
class IntroActivity : BaseActivity() {
    private lateinit var deepLinkData: DeepLinkData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deepLinkData = DeepLinkData(intent)
        // Opened from a notification the app has already run, so the version check is skipped.
        if (intent.getBooleanExtra("commonNotiKey", false)) requestPermission() else checkVersion()
    }

    private fun checkVersion() {
        requestManager.sendRequest(this, VersionCheckModel(), object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                val appVersion = (result as VersionCheckModel.RS).appVersion
                appVersion?.wearVersion?.let { PreferencesUtil.setServerWearMinVersion(mContext, it.wearMinVrsnCode) }
                if (appVersion == null || !isNewer(appVersion.versionName, AppUtil.getLocalAppVersionName(mContext))) {
                    requestPermission()
                } else if ("Y" == appVersion.isForce) {
                    // A forced update leaves no way into the app.
                    DialogUtil.showAlertDialog(mContext, getString(R.string.intro_update_force), object : IDialogButtonListener() {
                        override fun onLeftClick() = openStore()
                    })
                } else {
                    DialogUtil.showConfirmDialog(mContext, getString(R.string.intro_update), object : IDialogButtonListener() {
                        override fun onLeftClick() = requestPermission()
                        override fun onRightClick() = openStore()
                    })
                }
            }

            // Without an answer the app goes on; the token check reports a network failure.
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) = requestPermission()
        })
    }

    private fun openStore() {
        IntentUtil.openPlayStore(this, packageName)
        finish()
    }

    private fun requestPermission() {
        launchActivityForResult(Intent(this, PermissionActivity::class.java), REQUEST_PERMISSION)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        if (requestCode != REQUEST_PERMISSION) return
        // A DEBUG_QRLOGIN link (the account QR of proto.QRAccountActivity) signs in with the access token it carries.
        if (resultCode == Activity.RESULT_OK && "DEBUG_QRLOGIN" == deepLinkData.actionType) {
            intent.data?.getQueryParameter("accessToken")?.let { PreferencesUtil.setAccessToken(this, it) }
        }
        // Declined permissions close the app.
        if (resultCode != Activity.RESULT_OK) {
            finish()
        } else if (StringUtil.isEmpty(PreferencesUtil.getAccessToken(this))) {
            moveLogin()
        } else {
            requestManager.sendRequest(this, TokenValidateModel(this), tokenListener)
        }
    }

    // The stored profile is refreshed by RequestOperation (TokenValidateModel sends profile data).
    private val tokenListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // An expired token was renewed with the refresh token: validate again for the profile.
            if (result is LoginModel.RS) {
                requestManager.sendRequest(mContext, TokenValidateModel(mContext), this)
                return
            }
            result as TokenValidateModel.RS
            if (result.profile == null) {
                moveLogin()
                return
            }
            PreferencesUtil.setProgramReportMenuVisible(mContext, result.finalReport)
            PreferencesUtil.setProgramReportMenuPointVisible(mContext, result.rptReadChk)
            PreferencesUtil.setAvailablePoint(mContext, result.avaPoint)
            IntentUtil.moveGroundActivity(this@IntroActivity, deepLinkData)
            finish()
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) = moveLogin()
    }

    private fun moveLogin() {
        IntentUtil.startLoginActivity(this, deepLinkData)
        finish()
    }

    companion object {
        private const val REQUEST_PERMISSION = 1

        /** True when the dotted version [server] is above [local], e.g. "1.0.10" > "1.0.4". */
        fun isNewer(server: String, local: String): Boolean {
            val s = server.split(".").map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            val l = local.split(".").map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(s.size, l.size)) {
                val d = s.getOrElse(i) { 0 } - l.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
