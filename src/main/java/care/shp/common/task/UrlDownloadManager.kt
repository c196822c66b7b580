/*
 * Downloads one URL in a background task and passes the result to a callback, either as a decoded
 * bitmap or as the raw body bytes. The caller builds the manager and then calls executeOnExecutor.
 * With no network or an empty uri, the callback gets onFail("E1001", message) at once and no task
 * runs. Otherwise RequestOperation shows the optional progress dialog, downloads in
 * doInBackground, then cancels the dialog and reports onSuccess with the position, or onFail with
 * empty strings.
 */
package care.shp.common.task

import android.content.Context
import android.graphics.BitmapFactory
import care.shp.R
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IUrlDownloadCallback
import care.shp.library.network.BaseRequestManager
import care.shp.library.task.BackgroundTask
import care.shp.library.util.AppUtil
import care.shp.library.util.DialogUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

class UrlDownloadManager {
    private val context: Context
    private val uri: String
    private val isImage: Boolean
    /**
     * Echoed back unchanged with onSuccess so the caller can match the result to an item; the
     * first constructor fixes it at 0.
     */
    private val position: Int
    private val callback: IUrlDownloadCallback?
    private var progressDialog: ProgressDialog? = null

    constructor(
        context: Context,
        isProgress: Boolean,
        uri: String,
        isImage: Boolean,
        listener: IUrlDownloadCallback?
    ) {
        this.context = context
        this.uri = uri
        this.isImage = isImage
        this.position = 0
        this.callback = listener
        // Without isProgress the dialog field stays null, and the show and cancel steps are
        // guarded by DialogUtil checks.
        if (isProgress) {
            progressDialog = ProgressDialog(context, null)
        }
    }

    constructor(
        context: Context,
        isProgress: Boolean,
        uri: String,
        isImage: Boolean,
        position: Int,
        listener: IUrlDownloadCallback
    ) : super() {
        this.context = context
        this.uri = uri
        this.isImage = isImage
        this.position = position
        this.callback = listener
        if (isProgress) {
            progressDialog = ProgressDialog(context, null)
        }
    }

    fun executeOnExecutor() {
        if (AppUtil.isNetworkState(context) && uri.isNotEmpty()) {
            RequestOperation().execute()
        } else {
            val callback = this.callback
            if (callback != null) {
                val errorMassage =
                    context.resources.getString(R.string.common_dialog_error_02)
                // The callback is nullable only through the first constructor; when it is null,
                // this failure is dropped silently.
                callback.onFail("E1001", errorMassage)
            }
        }
    }

    inner class RequestOperation : BackgroundTask<String?, Any?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (DialogUtil.isAvailDialog(progressDialog)) {
                progressDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: String?): Any? {
            val result: Any? = download(uri, isImage)
            return result
        }

        fun download(filePath: String?, isImage: Boolean): Any? {
            var inputStream: InputStream? = null
            var conn: HttpURLConnection? = null
            val output = ByteArrayOutputStream()
            try {
                DeLog.d("RequestManager", "_RQ : $filePath")
                // A null path returns null before any connection opens, which ends as onFail("",
                // "").
                conn = BaseRequestManager.instance.getConnection(filePath ?: return null)
                conn.connectTimeout = BaseRequestManager.CONNECTION_TIME_OUT
                conn.readTimeout = BaseRequestManager.READ_TIME_OUT
                conn.setRequestProperty(
                    "access_token",
                    PreferencesUtil.getAccessToken(context)
                )
                val responseCode = conn.responseCode.toString()
                // Only status 200 reads a body; any other code falls through to the final return
                // null.
                if ("200" == responseCode) {
                    inputStream = conn.inputStream
                    return if (isImage) {
                        // BitmapFactory returns null for data it cannot decode, so a non-image
                        // body is reported as a failure.
                        BitmapFactory.decodeStream(inputStream)
                    } else {
                        var next: Int
                        // Copies one byte per read call until -1, holding the whole body in memory
                        // before it is returned.
                        while (inputStream!!.read().also { next = it } != -1) {
                            output.write(next)
                        }
                        output.toByteArray()
                    }
                }
            } catch (e: IOException) {
                // Any thrown error becomes a null result, so the caller sees empty code and
                // message rather than E1001.
                return null
            } catch (e: Exception) {
                return null
            } finally {
                // Runs after the return value is built, so the stream closes only once decoding or
                // copying has finished.
                try {
                    inputStream?.close()
                    output.close()
                } catch (e: IOException) {
                }
                conn?.disconnect()
            }
            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            if (DialogUtil.isShowingDialog(progressDialog)) {
                progressDialog!!.cancel()
            }
            // Any non-null result counts as success, whether it is a Bitmap or a ByteArray, so
            // callers must cast by the isImage they passed.
            if (result != null) {
                callback?.onSuccess(result, position)
            } else {
                callback?.onFail("", "")
            }
        }
    }
}
