/*
 * Sends request operations through one shared manager, tracks whether the caller can show UI, and
 * manages a single progress dialog. Each send stores the context, dismisses any open dialog,
 * derives the foreground state from the request flag and the kind of context, and then calls the
 * operation's execute. Queued sends go into a FIFO list and run one at a time, because each
 * operation gets an end listener that starts the next one. getConnection builds HTTP or HTTPS
 * connections; HTTPS connections get a custom socket factory and the default hostname check.
 * Context, dialog and queue state are shared by every caller of instance.
 */
package care.shp.library.network

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.library.util.DialogUtil
import care.shp.library.util.LogUtil
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

open class BaseRequestManager {
    /**
     * This is the last context passed to sendRequest. showProgressDialog uses it to decide whether
     * a dialog can appear and where.
     */
    private var context: Context? = null
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Recomputed on every send. It is false for Service or Application contexts and for activities
     * that are finishing or destroyed.
     */
    var isForeground = true
    /**
     * Pending queued sends. sendRequestQueue appends to the back, and processNextQueuedRequest
     * removes from the front.
     */
    private var queueRequest: LinkedList<RequestQueueItem<*, *>?> =
        LinkedList<RequestQueueItem<*, *>?>()
    private val isQueueRequestEnable = true
    /**
     * True while a queued chain is running. It is cleared only when processNextQueuedRequest finds
     * the queue empty.
     */
    private var isQueueBusy = false

    /**
     * Holds the single instance that the companion's instance property returns.
     */
    object RequestManagerHolder {
        val MANAGER = BaseRequestManager()
    }


    open fun <RQ, RS> sendRequest(
        context: Context?,
        operation: BaseRequestOperation<RQ, RS>?,
        httpListener: IHTTPListener
    ) {
        // A missing context or operation is reported as a failure with all-null arguments, and
        // nothing is sent.
        if (context == null || operation == null) {
            httpListener.onFail<Any, Any>(null, null, null, null)
        } else {
            // The listener is attached to the operation, so the operation reports the outcome.
            operation.httpListener = httpListener
            sendRequest(context, operation)
        }
    }


    fun <RQ, RS> sendRequest(
        context: Context?,
        requestOperation: BaseRequestOperation<RQ,RS>
    ){
        this.context = context
        val request: IBaseRequest<RQ, RS> = requestOperation.request
        // The context is stored before this check, so a null call still clears the stored context.
        if (context == null) return
        dismissProgressDialog()
        // Starts from the request's own flag; the context checks below can only turn it off.
        isForeground = request.isForeground
        if (context is Service || context is Application) {
            isForeground = false
        } else {
            try {
                if (context is Activity) {
                    val activity = context
                    val v = activity.window.decorView
                    LogUtil.d(
                        javaClass.simpleName,
                        "isActivate:" + v.isActivated + ", isShown:" + v.isShown + ", isFinishing:" + activity.isFinishing + ", isDestroyed:" + activity.isDestroyed + ", isForeground:" + isForeground
                    )
                    if (activity.isFinishing || activity.isDestroyed) {
                        isForeground = false
                    }
                }
            } catch (ex: Exception) {
            }
        }
        // Execution is handed to the operation, which receives the request it already holds.
        requestOperation.execute(request)
    }

    /**
     * When the caller is in the foreground, a showing dialog is cancelled and the reference is
     * dropped. Any dialog still referenced is then dismissed on the main thread.
     */
    fun dismissProgressDialog() {
        if (isForeground) {
            if (progressDialog != null && DialogUtil.isShowingDialog(progressDialog)) {
                progressDialog!!.cancel()
                progressDialog = null
            }
        }
        // From a background thread the dismissal is posted to the main looper and runs later.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { dismissDialog() }
        } else {
            if (progressDialog != null && progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }
    }

    private fun dismissDialog() {
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
        }
    }

    @Throws(Exception::class)
    fun getConnection(szURL: String): HttpURLConnection {
        var connection: HttpURLConnection? = null
        val url = URL(szURL)
        if (szURL.startsWith("https")) {
            connection = url.openConnection() as HttpsURLConnection
            var tlsSSLSocketFactory: SSLSocketFactoryExtended? = null
            try {
                tlsSSLSocketFactory = SSLSocketFactoryExtended()
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: KeyManagementException) {
            }
            (connection as HttpsURLConnection).setSSLSocketFactory(tlsSSLSocketFactory)
            // Only HTTPS connections get this charset property.
            connection.setRequestProperty("charset", ENCODING_UTF_8)
            (connection as HttpsURLConnection).setHostnameVerifier(hostnameVerifier)
        } else {
            connection = url.openConnection() as HttpURLConnection
        }
        return connection
    }

    /**
     * On an empty queue it only marks the queue idle. Each sent operation gets an endListener that sends the next
     * item, so the queue drains one request per completion.
     */
    fun processNextQueuedRequest() {
        if (queueRequest.size < 1) {
            isQueueBusy = false
            return
        }
        // The queue is marked busy before sending, so any sendRequestQueue call made meanwhile
        // only appends.
        isQueueBusy = true
        LogUtil.d(javaClass.getName(), "sync1 >> queue size >> " + queueRequest!!.size)
        val param: RequestQueueItem<*, *>?
        param = queueRequest.removeFirst()
        LogUtil.d(
            javaClass.getName(),
            "sync2 >> api >> " + param!!.operation?.request?.serviceApi
        )
        LogUtil.d(
            javaClass.getName(),
            "sync3 >> param >> " + param.operation?.request?.map?.getOrDefault("brdBody", "null")
        )
        // Example: with two items queued, the first completes and its endListener calls this
        // method, which removes and sends the second. When that one completes the queue is empty,
        // and isQueueBusy turns false.
        param.operation?.endListener = { processNextQueuedRequest() }
        sendRequest(param.context, param.operation as BaseRequestOperation<*, *>)
    }

    open fun <RQ : BaseModel.REQUEST, RS : BaseModel.RESPONSE> sendRequestQueue(
        context: Context?,
        operation: BaseRequestOperation<RQ, RS>?,
        listener: IHTTPListener
    ) {
        if (context == null || operation == null) {
            listener.onFail<Any, Any>(null, null, null, null)
            return
        }
        operation.httpListener = listener
        queueRequest.addLast(
            RequestQueueItem(
                context,
                operation, listener
            )
        )
        // Starts draining only when the queue is idle; otherwise the running chain reaches this
        // item in order.
        if (isQueueRequestEnable && !isQueueBusy) {
            processNextQueuedRequest()
        }
    }

    /**
     * Does nothing for Application, Service or missing contexts.
     */
    fun showProgressDialog() {
        if (context is Application || context is Service || context == null) return
        try {
            // Off the main thread, creation is posted and runs later, so the check below sees
            // whatever progressDialog holds at that moment.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { createProgressDialog() }
            } else {
                progressDialog =
                    ProgressDialog(context!!, null)
            }
            if (DialogUtil.isAvailDialog(progressDialog)) {
                if (isForeground) {
                    var tempContext = context
                    // A themed wrapper is unwrapped once, so an Activity beneath it is recognised.
                    if (tempContext is ContextThemeWrapper) {
                        tempContext = tempContext.baseContext
                    }
                    if (tempContext is Activity) {
                        val activityTemp = tempContext
                        // No dialog is shown for an activity that is finishing or destroyed.
                        if (activityTemp.isDestroyed || activityTemp.isFinishing) {
                            return
                        }
                        activityTemp.runOnUiThread { showDialogOnUiThread() }
                    } else if (context!!.isRestricted == false) {
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post { showDialogOnHandler() }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun createProgressDialog() {
        progressDialog =
            ProgressDialog(
                context!!,
                null
            )
    }

    private fun showDialogOnHandler() {
        if (progressDialog != null) progressDialog!!.show()
    }

    private fun showDialogOnUiThread() {
        if (progressDialog != null) progressDialog!!.show()
    }

    /**
     * Pairs a queued operation with the context to send it from. The listener is already set on
     * the operation when the item is built.
     */
    data class RequestQueueItem<RQ, RS>(
        val context: Context?,
        val operation: BaseRequestOperation<RQ, RS>?,
        val listener: IHTTPListener
    )

    companion object {
        const val CONNECTION_TIME_OUT = 60000
        const val READ_TIME_OUT = 30000
        const val READ_MULTI_PART_TIME_OUT = 60000
        const val BUF_SIZE = 4096
        const val SERVER_DATA_BUF_SIZE = 1024
        const val ENCODING_UTF_8 = "utf-8"
        const val METHOD_TYPE_POST = "POST"
        const val METHOD_TYPE_GET = "GET"
        const val METHOD_TYPE_DELETE = "DELETE"
        const val METHOD_TYPE_PUT = "PUT"
        /**
         * This boundary goes into the multipart content type that BaseModel builds.
         */
        const val FORM_DATA_BOUNDARY = "93a453a3f54f96de22c4242f647ffc74ba6e1b63"
        /**
         * Passes every check to the platform's default hostname verifier.
         */
        private val hostnameVerifier =
            HostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }

        /**
         * Every caller of instance shares this one manager, including its queue, context and
         * dialog.
         */
        val instance: BaseRequestManager = RequestManagerHolder.MANAGER
    }
}
