/*
 * Sends HTTP requests through one shared manager by wrapping each IBaseRequest and its listener in
 * a RequestOperation and handing it to the base class's direct or queued path. A suspending
 * variant turns the listener callbacks into a coroutine result: success resumes with the response,
 * failure throws RequestException carrying the error code, and onNothing cancels. A success
 * flagged as a token refresh sends the same request again on the IO dispatcher and returns that
 * result instead. RequestException can send its code to the crash server or show it in a failure
 * dialog.
 */
package care.shp.server

import android.app.Dialog
import android.content.Context

import care.shp.common.utils.DialogUtil
import care.shp.crash.CrashUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.network.BaseModel
import care.shp.library.network.BaseRequestManager
import care.shp.library.network.BaseRequestOperation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RequestManager: BaseRequestManager() {
    /**
     * Holds the single instance that sharedManager and getInstance both return.
     */
    object RequestManagerHolder {
        val MANAGER = RequestManager()
    }

    companion object {
        val sharedManager: RequestManager = RequestManagerHolder.MANAGER

        fun getInstance(): RequestManager {
            return sharedManager
        }
    }

    override fun <RQ, RS> sendRequest(
        context: Context?,
        operation: BaseRequestOperation<RQ, RS>?,
        listener: IHTTPListener
    ) {
        // Each operation is tied to the shared instance, not to this receiver, before the base
        // class sends it; a null operation is passed on unchanged.
        operation?.let {
            it.requestManager = RequestManager.sharedManager
        }
        super.sendRequest(context, operation, listener)
    }

    fun <RQ, RS> sendRequest(
        context: Context?,
        request: IBaseRequest<RQ, RS>?,
        listener: IHTTPListener
    ) {
        // A null context or request sends nothing and reports failure straight to the listener
        // with null code, message and data.
        if (context != null && request != null) {
            val operation = RequestOperation(context, request, listener)
            sendRequest(context, operation, listener)
        } else {
            listener.onFail(request, null, null, null)
        }
    }

    fun <RQ : BaseModel.REQUEST, RS : BaseModel.RESPONSE> sendRequestQueue(
        context: Context?,
        request: IBaseRequest<RQ, RS>?,
        listener: IHTTPListener
    ) {
        // Same null handling as sendRequest, but the operation goes through the base class's
        // queued path.
        if (context != null && request != null) {
            val operation = RequestOperation(context, request, listener)
            sendRequestQueue(context, operation, listener)
        } else {
            listener.onFail(request, null, null, null)
        }
    }

    suspend fun <RQ : BaseModel.REQUEST, RS1 : BaseModel.RESPONSE> sendRequestSync(context: Context?, request: IBaseRequest<RQ, RS1>?): RS1 {
        return suspendCancellableCoroutine { continuation ->
            val listener = object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(
                    rq: IBaseRequest<RQ, RS>?,
                    response: Any?,
                    isRefreshToken: Boolean
                ) {
                    super.onSuccess(rq, response, isRefreshToken)
                    // Late callbacks after cancellation or an earlier resume are dropped.
                    if (!continuation.isActive)
                        return
                    if (isRefreshToken) {
                        // The token was refreshed, so the original request is sent again
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // The retry builds a fresh listener and operation, so another
                                // refresh on it retries again.
                                val newResponse = sendRequestSync(context, request)
                                continuation.resume(newResponse)
                            } catch (e: Exception) {
                                if (continuation.isActive)
                                    continuation.resumeWithException(e)
                            }
                        }
                    } else {
                        continuation.resume(response as RS1)
                    }
                }

                override fun <RQ, RS> onFail(
                    request: IBaseRequest<RQ, RS>?,
                    errorCode: String?,
                    errorMsg: String?,
                    errorData: Any?
                ) {
                    super.onFail(request, errorCode, errorMsg, errorData)
                    if (!continuation.isActive)
                        return
                    // A null error code becomes an empty exception message.
                    continuation.resumeWithException(RequestException(errorCode ?: ""))
                }

                override fun <RQ, RS> onNothing(request: IBaseRequest<RQ, RS>?) {
                    super.onNothing(request)
                    // The suspended caller receives a CancellationException rather than a value.
                    continuation.cancel()
                }
            }
            if (context != null && request != null) {
                val operation = RequestOperation(context, request, listener)
                sendRequest(context, operation, listener)
            } else {
                // With null inputs this resumes at once with RequestException whose message is
                // empty.
                listener.onFail(request, null, null, null)
            }
        }
    }

    class RequestException(message: String): RuntimeException(message) {
        fun sendCrashLog(context: Context) {
            // A code of "500" yields the crash text "error code:500".
            val exceptionError = String.format("error code:${this.message}")
            CrashUtil.sendToServer(context, exceptionError)
        }

        fun showErrorDialog(context: Context): Dialog? {
            // The error code itself is used as the dialog's message.
            return DialogUtil.showFailDialog(context, message, null)
        }
    }
}
