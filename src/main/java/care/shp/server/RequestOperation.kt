/*
 * Sends app requests to the server and turns each reply into exactly one success, fail or nothing
 * callback on the caller's listener. Each request is wrapped in a RequestOperation and queued on
 * the request manager: the companion sendRequest wraps the caller's listener, onPre counts the API
 * call for analytics, and onPost reads the response model's code. Along the way it stores tokens
 * and profile data in PreferencesUtil, clears app state on auth errors, logs in again with the
 * refresh token, and uploads crash logs. Every header value except platform, os and model is read
 * from PreferencesUtil and the installed app, so getHeader reflects whatever login state onPost
 * last saved.
 */
package care.shp.server

import android.content.Context
import android.os.Build
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.constants.ErrorCode
import care.shp.common.constants.SHPConstant.Url
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.network.BaseRequestManager
import care.shp.library.network.BaseRequestOperation
import care.shp.library.network.BaseResponseModel
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.CrashErrorLogModel
import care.shp.model.server.LoginModel
import care.shp.model.server.ProfileModel
import java.util.Date

/**
 * 서버 요청 객체를 생성한다.
 */
class RequestOperation<RQ, RS>(context: Context?, request: IBaseRequest<RQ, RS>, listener: IHTTPListener) :
    BaseRequestOperation<RQ, RS>(context, request, listener) {

    // 전달받은 리스너로 결과를 그대로 넘기는 래퍼
    private val interceptor: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            super.onFail(request, code, msg, result)

            // Super runs first, so any handling in the base listener is done before the caller's
            // listener reacts.
            listener.onFail(request, code, msg, result)
        }

        override fun <RQ, RS> onNothing(request: IBaseRequest<RQ, RS>?) {
            super.onNothing(request)

            listener.onNothing(request)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            super.onSuccess(request, result, refreshToken)

            listener.onSuccess(request, result, refreshToken)
        }
    }

    override fun getBaseUrl(): String {
        return Url.BASE_URL
    }

    override fun getHeader(): MutableMap<String, String> {
        val header: MutableMap<String, String> = HashMap()

        // Platform, os and model are set before the context check, so they are sent even when no
        // context is available.
        header["platform"] = "C02601"
        header["os"]       = Build.VERSION.RELEASE
        header["model"]    = Build.MODEL

        // Without a context, the token, version, carrier and device headers are left out entirely.
        if (context == null) {
            return header
        }

        // A missing token is sent as an empty string, so the access_token key is always present
        // whenever there is a context.
        header["access_token"] = PreferencesUtil.getAccessToken(context) ?: ""            // access_token
        // A debug build name such as "1.2.3-debug" is sent as "1.2.3".
        header["app"]          = AppUtil.getLocalAppVersionName(context).replace("-debug", "")  // App Version
        header["appCode"]      = AppUtil.getLocalAppVersionCode(context).toString()       // App Version Code
        // wearAppCode carries the same value as appCode, the phone app's version code.
        header["wearAppCode"]  = AppUtil.getLocalAppVersionCode(context).toString()       // App Version Code
        header["carrier"]      = CommonUtil.getCarrier(context)                           // 이동통신사
        header["did"]          = PreferencesUtil.getAdvertiseId(context) ?: ""            // Device ID

        return header
    }

    /**
     * Only these five HTTP status strings count as regular, so "200" and "503" return true while
     * "401" or "404" return false.
     */
    override fun isRegularCode(code: String): Boolean {
        return "200" == code ||
                "403" == code ||
                "400" == code ||
                "500" == code ||
                "503" == code
    }

    /**
     * HTTP 결과 처리 업무
     * 1. 응답 결과 코드 = "0000"
     * 2. access_token 오류
     * 3. 그외 오류
     *
     * @param responseCode HTTP 응답 결과 코드
     * @param result ClientError or ServerError or Success
     */
    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
    override fun onPost(responseCode: String, result: IBaseRequest<RQ, RS>?) {
        // context null 이면 return 한다.
        context ?: return

        // Any exception below, such as a failed cast of the response, ends in the catch block and
        // becomes onFail with the HTTP response code.
        try {
            if (result != null) {
                // The response is cast without a check; a response of another type throws and is
                // handled by the catch block.
                val respModel: BaseResponseModel = result.response as BaseResponseModel

                if ("0000" == respModel.code) {
                    // 0. 회원 정보 셋
                    if (result.isProfileData) {
                        val model = ProfileModel()
                        // The profile is parsed again from the raw response body with the app's
                        // Gson, using ProfileModel's own response type, rather than taken from
                        // result.response.
                        model.response = SHPApplication.instance.gson.fromJson(getResponseBody(), model.responseType)
                        val rs = model.rs
                        val rsProfile = rs?.profile
                        if (rsProfile != null) {
                            rsProfile.memberNo?.let {
                                PreferencesUtil.setMemberNo(context, it)
                            }
                            rsProfile.debugYn?.let {
                                PreferencesUtil.isDebugModeYn(context, StringUtil.isY(it))
                            }
                            // The member's fitness card number is the code QRCodeActivity shows (PreferencesUtil.getUserQrCode).
                            PreferencesUtil.setUserQrCode(context, rsProfile.ftnsCardNo)

                            val profile = CommonUtil.getProfile(context)
                            // This compares against the stored profile before setProfile
                            // overwrites it below, so the order matters. If no program sequence is
                            // stored, or the stored one is 5 and the new one is 7, the coaching
                            // alarm flag is set to true.
                            if (profile?.profile?.ctmsPrgSeq == null || profile.profile?.ctmsPrgSeq != rsProfile.ctmsPrgSeq) {
                                PreferencesUtil.setCoachingAlarm(context, true)
                            }

                            // 회원 정보 갱신
                            PreferencesUtil.setProfile(context, getResponseBody())
                        }
                    }

                    // 1.1 로그인
                    if (getServiceName() == "LoginModel") {
                        // Tokens are saved before the callback, so a request sent from onSuccess
                        // already carries the new access_token header.
                        val loginResp = result.response as LoginModel.RS
                        PreferencesUtil.setAccessToken(context, loginResp.resultToken?.access_token)
                        PreferencesUtil.setRefreshToken(context, loginResp.resultToken?.refresh_token)

                        // Login 완료 처리
                        interceptor.onSuccess(getCurrentRequest(), result.response, true)
                    }
                    // 1.2 그외 요청 완료 처리
                    else {
                        // Every non-login success passes refreshToken = false.
                        interceptor.onSuccess(getCurrentRequest(), result.response, false)
                    }
                }
                // 2. 인증 오류시
                else if (ArrayUtil.contain(respModel.code, "9002", "9003")) {
                    // Auth errors 9002 and 9003 are handled two ways. In the foreground, a logout
                    // dialog is shown and its left button clears app data. In the background, only
                    // the exercise-save and shoes requests report a failure with the server code.
                    if (BaseRequestManager.instance.isForeground && AppUtil.isForegroundActivity(context)) {
                        // 로그아웃 메시지 Dialog 후
                        DialogUtil.showAlertDialog(context, context.resources.getString(R.string.common_auth_logout_msg), object: IDialogButtonListener() {
                            override fun onLeftClick() {
                                // 1. Client App Data 삭제
                                CommonUtil.clearAppData(context)
                            }
                        })

                        // 요청취소 처리.
                        interceptor.onNothing(request)
                    }
                    else {
                        // 운동 데이터 수집용 request와 일반 request 구분
                        when (getServiceName()) {
                            "ActivityExerciseSaveModel",
                            "ShoesBasicModel" -> {
                                // 요청 실패 처리.
                                interceptor.onFail(getCurrentRequest(), respModel.code, respModel.message, result.response)
                            }
                            else -> {
                                // App Data 삭제
                                PreferencesUtil.setStatusBarNotification(context, false)       // 상태바 메시지 해제
                                // For any other background request, notifications, alarms and
                                // running services are stopped, and the caller gets onNothing
                                // instead of a failure.
                                AlarmUtil.cancelAllAlarm(context)                               // 알람 서비스 해제
                                CommonUtil.closeAllRunningService(context)                      // 러닝 서비스 해제

                                // 요청 취소 처리.
                                interceptor.onNothing(request)
                            }
                        }
                    }
                }
                // 2. refresh_token 오류시
                else if ("9004" == respModel.code) {
                    // refresh_token으로 자동로그인처리
                    val requestLogin = LoginModel(this.context, "refresh_token", null, null, PreferencesUtil.getRefreshToken(this.context), false)
                    // The refresh-token login runs as its own RequestOperation, and this
                    // operation's interceptor is its listener. When that login succeeds, its
                    // onPost stores the new tokens. The original caller then gets onSuccess with
                    // the login result and refreshToken = true; the original request is not sent
                    // again here.
                    RequestOperation.sendRequest(context, requestLogin, interceptor)
                }
                // 3. 그외 정의된 오류
                else {
                    // Codes "500" and "400" here come from the response body, not the HTTP status.
                    when (respModel.code) {
                        "500", "400" -> {
                            // A failing crash-log request never reports itself, which keeps log
                            // uploads from triggering further uploads.
                            if (getServiceName() != "CrashErrorLogModel") {
                                // GET and DELETE log the URL and message. POST and PUT also log
                                // the request body, joined to the message without a separator. Any
                                // other method sends no log but still fails below.
                                when(result.httpMethodType) {
                                    "GET", "DELETE" -> {
                                        // Error Log 전송
                                        sendCrashLog(context, getRequestUrl() + "\n" + respModel.message)
                                    }

                                    "POST", "PUT" -> {
                                        // Error Log 전송
                                        sendCrashLog(context, getRequestUrl() + "\n" + getRequestBody() + respModel.message)
                                    }
                                }
                            }

                            // 요청 실패 처리.
                            interceptor.onFail(getCurrentRequest(), respModel.code, respModel.message, result.response)
                        }
                        else -> {
                            // 요청 실패 처리.
                            interceptor.onFail(getCurrentRequest(), respModel.code, respModel.message, result.response)
                        }
                    }
                }
            }
            else {
                // With no parsed result, a crash-log request ends with onNothing, and other
                // requests end with onFail.
                if (getServiceName() != "CrashErrorLogModel") {
                    when (responseCode) {
                        // A not-found response becomes the app's generic network error, E1001,
                        // with the shared error string, and no crash log is sent.
                        ErrorCode.SERVER_NOT_FOUND -> {
                            interceptor.onFail(getCurrentRequest(), "E1001", context.resources.getString(R.string.common_dialog_error_02), null)
                        }
                        else -> {
                            // Error Log 전송
                            sendCrashLog(context, "Error : ${getCurrentRequest()!!.serviceName}_RQ : ${getRequestUrl()}\n${getRequestBody()}")

                            // 요청 실패 처리.
                            interceptor.onFail(getCurrentRequest(), responseCode, "", null)
                        }
                    }
                }
                else {
                    // 요청 취소 처리.
                    interceptor.onNothing(getCurrentRequest())
                }
            }
        }
        catch (e: Exception) {
            // 요청 실패 처리.
            interceptor.onFail(getCurrentRequest(), responseCode, "", result?.response)
        }
    }

    /**
     * HTTP 요청 전처리 업무
     * API 호출 이벤트를 집계한다.
     *
     * @param process HTTP 요청 객체 정보
     */
    override fun onPre(process: IBaseRequest<RQ, RS>?) {
        // The event is counted only when both a context and a request object are present.
        if (context != null && process != null) {
            // API 호출 이벤트 집계
            AnalyticsUtil.calculateApiEvent(context, process.serviceApi)
        }
    }

    /**
     * Inside run, this@RequestOperation refers to the operation, not the manager, so the operation
     * itself is queued and keeps the listener it was constructed with.
     */
    override fun sendRequest(context: Context, listener: IHTTPListener) {
        // Request Stack 에 추가한다.
        requestManager.run {
            sendRequest(context, this@RequestOperation)
        }
    }

    /**
     * Crash Log 전송
     * @param context
     * @param stackTrace stack trace string
     */
    fun sendCrashLog(context: Context, stackTrace: String) {
        // The log is stamped with the current time as fourteen digits (yyyyMMddHHmmss) and sent
        // with a listener that ignores every outcome.
        RequestOperation.sendRequest(context, CrashErrorLogModel(stackTrace, DateUtil.format(Date(),"yyyyMMddHHmmss"), "C06102"), object : IHTTPListener() {
            // Nothing Todo
        })
    }

    companion object {
        /**
         * 요청 객체와 리스너로 서버 요청을 전송한다.
         *
         * @param context
         * @param request 요청 객체
         * @param listener 이벤트 구분에 따른 서버 응답 메시지 반응 리스너
         */
        fun <RQ, RS> sendRequest(context: Context, request: IBaseRequest<RQ, RS>, listener: IHTTPListener) {
            // Both the caller's listener and the wrapper are tagged with the concrete request
            // class.
            val requestListener = makeListener(context, listener)
            listener.clazz = request::class.java
            requestListener.clazz = request::class.java

            // The operation gets the wrapper, so network errors are translated before they reach
            // the caller.
            val operation = RequestOperation(context, request, requestListener)
            operation.sendRequest(context, requestListener)
        }

        /**
         * The wrapper rewrites only the code "ERROR_NETWORK". It becomes "E1001" with the
         * localized error message and a null result, and every other code, message and result is
         * passed through unchanged.
         */
        fun makeListener(context: Context, listener: IHTTPListener): IHTTPListener {
            return object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    super.onFail(request, code, msg, result)

                    when (code) {
                        "ERROR_NETWORK" -> {
                            listener.onFail(request, "E1001", context.resources?.getString(R.string.common_dialog_error_02), null)
                        }
                        else -> {
                            listener.onFail(request, code, msg, result)
                        }
                    }
                }

                override fun <RQ, RS> onNothing(request: IBaseRequest<RQ, RS>?) {
                    super.onNothing(request)

                    listener.onNothing(request)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    super.onSuccess(request, result, refreshToken)

                    listener.onSuccess(request, result, refreshToken)
                }
            }
        }
    }
}
