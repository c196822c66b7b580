/*
 * Logs in from a scanned QR code. onCreate launches the ZXing scanner straight away, and
 * onActivityResult strips the deep-link prefix from the scanned text, stores the rest as the
 * access token and sends a token validation request. tokenListener handles the replies. A login
 * result triggers validation. A validation result with refreshToken set is resent. Otherwise it
 * stores the report flags and the points and moves to GroundActivity when a profile is present,
 * while any failure or missing profile cancels and finishes.
 */
package care.shp.proto

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.LoginModel
import care.shp.model.server.TokenValidateModel
import care.shp.services.dashboard.home.activity.GroundActivity

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

class QRLoginActivity : BaseActivity() {

    // 토큰 검사 및 그라운드 이동
    val tokenListener = object : IHTTPListener() {
        // Any result that is not a LoginModel.RS is cast to TokenValidateModel.RS, so only these
        // two response types may reach this listener.
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (result is LoginModel.RS) {
                requestManager.sendRequest(
                    mContext,
                    TokenValidateModel(mContext),
                    this
                )
            } else {
                result as TokenValidateModel.RS
                // Resends the same validation with this listener, repeating until a reply arrives
                // with refreshToken false.
                if (refreshToken) {
                    // 토큰 재전송
                    requestManager.sendRequest(mContext, TokenValidateModel(mContext), this)
                } else {
                    // 최신리포트 보유/클릭여부
                    PreferencesUtil.setProgramReportMenuVisible(this@QRLoginActivity, result.finalReport)
                    PreferencesUtil.setProgramReportMenuPointVisible(
                        this@QRLoginActivity,
                        result.rptReadChk
                    )

                    // A missing profile takes the same cancel-and-finish path as a failed request,
                    // via onFail with all-null arguments.
                    result.profile?.let { profile ->
                        PreferencesUtil.setAvailablePoint(mContext, result.avaPoint)
                        // 메인화면 이동
                        startActivity(Intent(mContext, GroundActivity::class.java))
                        finish()
                    } ?: run {
                        onFail<Any, Any>(null, null, null, null)
                    }
                }
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            // Callers that started this activity for a result receive RESULT_CANCELED before it
            // closes.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    fun validateToken() {
        // 토큰 검증
        requestManager.sendRequest(mContext, TokenValidateModel(mContext), tokenListener)
    }

    fun startQrScan() {
        // The beep is off and orientation is unlocked; the scan result comes back through
        // onActivityResult.
        IntentIntegrator(this).apply {
            setBeepEnabled(false)
            setOrientationLocked(false)
            initiateScan()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result: IntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        // contents is null when the scan is cancelled, which leads to the cancellation toast.
        result.contents?.let { qrcontent ->
            var accessToken = result.contents;
            if (result.contents.contains("accessToken")) {
                accessToken = result.contents.replace(
                    "shp://action?type=DEBUG_QRLOGIN&accessToken=",
                    ""
                )
            }

            ToastUtil.toast(this, accessToken)
            // The token is saved first, and only then is the validation request sent.
            PreferencesUtil.setAccessToken(this, accessToken)
            validateToken();
        } ?: run {
            // QR코드 인증 취소
            ToastUtil.toast(this, "QR코드 인증이 취소되었습니다.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set; the activity shows only the scanner and then toasts or navigates.
        startQrScan()
    }
}
