/*
 * Runs one HTTP call described by an IBaseRequest as a background task and turns the reply into a
 * typed response object. doInBackground checks connectivity and builds the URL. It has
 * prepareConnection set up the connection and write either a JSON body or a multipart form, then
 * reads the status and parses a regular reply with Gson into the request's response. Fields such
 * as serviceName, responseCode, requestUrl, requestBody and responseBody are filled during that
 * run and read later by onPostExecute and the getters. Subclasses supply headers, the base URL and
 * the rule for which status codes count as success, and can react through onPre and onPost.
 */
package care.shp.library.network

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.task.BackgroundTask
import care.shp.library.util.AppUtil
import care.shp.library.util.LogUtil
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.nio.charset.Charset

/**
 * Input and result are both the request object: the result is null on any failure, and is that
 * same object with response filled in on success.
 */
abstract class BaseRequestOperation<RQ, RS>(
    @JvmField internal val context: Context?,
    open val request: IBaseRequest<RQ, RS>,
    var httpListener: IHTTPListener?
) : BackgroundTask<IBaseRequest<RQ, RS>, IBaseRequest<RQ, RS>?>() {

    /**
     * Shared manager that opens connections, shows and hides the progress dialog and dispatches
     * this operation in sendRequest.
     */
    var requestManager: BaseRequestManager
    private var currentRequest: IBaseRequest<RQ, RS>? = null

    /**
     * Invoked last in onPostExecute, after onPost and the dialog dismissal, whether the call
     * succeeded or not.
     */
    var endListener: (() -> Unit)? = null

    private var requestBody: String? = null

    private var requestUrl: String? = null

    /**
     * Set in prepareConnection; doInBackground logs elapsed seconds from it, so 1500 ms is printed
     * as 1.5.
     */
    private var startTime: Long = 0

    private var serviceName = ""

    /**
     * Text description of the multipart fields for the request log; cleared at the start of each
     * writeMultiPartBody.
     */
    private var formLog = ""

    init {
        requestManager = BaseRequestManager.instance
    }

    /**
     * Keeps its initial value when no status was ever read, for example with no network, and that
     * value is what onPost then receives.
     */
    private var responseCode = ""

    private var responseBody: String? = null

    /**
     * Common headers; prepareConnection merges them before the request's own, so on a duplicate
     * key the request's value wins.
     */
    open fun getHeader(): Map<String, String> {
        return HashMap()
    }

    open fun getBaseUrl(): String {
        return ""
    }

    /**
     * The code arrives as a decimal string such as "200"; with this default every reply is treated
     * as a failure until a subclass overrides it.
     */
    open fun isRegularCode(code: String): Boolean {
        return false
    }

    public override fun onPreExecute() {
        super.onPreExecute()
        context ?: return
        requestManager.showProgressDialog()
    }

    override fun doInBackground(vararg params: IBaseRequest<RQ, RS>): IBaseRequest<RQ, RS>? {
        // Without a context nothing is sent and the result is null.
        context ?: return null

        // not connect
        if (!AppUtil.isNetworkState(context)) {
            if (httpListener != null) {
                // Only this failure notifies the listener directly; every other failure here just
                // returns null.
                httpListener!!.onFail(request, ERROR_NETWORK, null, null)
            }
            return null
        }

        try {
            // Only the first parameter is used; the constructor's request serves for the listener
            // call above and for sendRequest.
            currentRequest = params[0]

            serviceName = currentRequest!!.serviceName
            val serviceApi = currentRequest!!.serviceApi
            // Keyed by serviceName, so two calls to the same service share one entry;
            // onPostExecute removes it.
            activeRequests[serviceName] = serviceName

            // These two services hide the dialog shown in onPreExecute and run without visible
            // progress.
            if ("VersionCheckModel" == serviceName || "TokenValidateModel" == serviceName)
                requestManager.dismissProgressDialog()

            onPre(currentRequest)
            // Any serviceApi containing "http" anywhere is used as a full URL; otherwise
            // "user/login" becomes getBaseUrl() + "user/login".
            var url = if (serviceApi.contains("http")) {
                currentRequest!!.serviceApi
            } else {
                getBaseUrl() + currentRequest!!.serviceApi
            }

            val conn = requestManager.getConnection(url)
            // False means no context, an unsupported method or a failed body write.
            if (!prepareConnection(conn, currentRequest!!))
                return null

            // Reading the status sends the request if needed and blocks until the server answers.
            responseCode = conn.responseCode.toString()
            LogUtil.d(
                javaClass.simpleName,
                "Http Status Code = $responseCode // Http Status Message = ${conn.responseMessage}"
            )
            if (isRegularCode(responseCode)) {
                // Response ok
                responseBody = readResponse(conn)
                LogUtil.logApiResponse(context, currentRequest, serviceName, responseBody!!)
                val endTime = System.currentTimeMillis()
                LogUtil.d(
                    javaClass.simpleName, currentRequest!!.serviceName + "_RS("
                            + (endTime - startTime) / 1000.0 + ") : "
                            + responseBody
                )
                val gson = Gson()

                // The request's responseType drives Gson, so generic RS types deserialize fully;
                // malformed JSON throws and ends in the catch below.
                currentRequest!!.response =
                    gson.fromJson<RS>(responseBody, currentRequest!!.responseType)
                return currentRequest // Ok
            }
            return null // response not ok
        } catch (e: Exception) {
            // Any exception, from I/O or parsing, yields null without notifying the listener.
            return null // ERROR
        }

    }

    fun getCurrentRequest(): IBaseRequest<RQ, RS>? {
        return currentRequest
    }

    fun getServiceName(): String? {
        return serviceName
    }

    fun getRequestUrl(): String? {
        return requestUrl
    }

    /**
     * Order matters: clear the active entry, report the status string and result to onPost, hide
     * the dialog, then run endListener.
     */
    public override fun onPostExecute(process: IBaseRequest<RQ, RS>?) {
        super.onPostExecute(process)
        activeRequests.remove(serviceName)
        onPost(responseCode, process)
        requestManager.dismissProgressDialog()
        if (endListener != null) {
            endListener!!()
        }
    }

    private val activeRequests = HashMap<String, String>()

    open fun onPre(process: IBaseRequest<RQ, RS>?) {

    }

    open fun onPost(responseCode: String, process: IBaseRequest<RQ, RS>?) {

    }

    /**
     * Sets the method, timeouts (60 s connect; read 30 s, or 60 s for multipart), headers and
     * body, and returns whether the request can proceed.
     */
    @Throws(IOException::class)
    fun prepareConnection(
        conn: HttpURLConnection,
        process: IBaseRequest<RQ, RS>
    ): Boolean {
        context ?: return false
        conn.requestMethod = process.httpMethodType
        startTime = System.currentTimeMillis()

        conn.connectTimeout = 60000
        conn.readTimeout = if (!process.isMultiPart)
            30000
        else
            60000

        // Add header: the common ones, then the request's own (BaseModel.addHeader)
        val header = getHeader() + process.header
        for (key in header.keys) {
            conn.setRequestProperty(key, header[key])
        }

        // Set after the header map, so it replaces any Content-Type given there.
        conn.setRequestProperty("Content-Type", process.getContentType)

        requestUrl = conn.url.toString()
        // Reset on every call; only a JSON POST or PUT replaces it, so GET, DELETE and multipart
        // leave it empty.
        requestBody = ""

        // Matched exactly and case-sensitively; any other method returns false and doInBackground
        // gives up.
        when (process.httpMethodType) {
            "POST", "PUT" -> {
                conn.doOutput = true // can send request with body
                conn.doInput = true // allows reading the response
                conn.useCaches = false
                return if (process.isMultiPart) {
                    val mFormValues = process.map
                    LogUtil.d(
                        javaClass.simpleName,
                        process.serviceName + "_RQ : " + requestUrl + "\n" + mFormValues
                    )
                    writeMultiPartBody(context, conn, mFormValues, process)
                } else {
                    requestBody = Gson().toJson(process.request)
                    LogUtil.d(
                        javaClass.simpleName,
                        process.serviceName + "_RQ : " + requestUrl + "\n" + requestBody
                    )
                    writeJsonBody(
                        conn,
                        requestBody!!
                    )
                }
            }
            "GET", "DELETE" -> {
                LogUtil.d(javaClass.simpleName, process.serviceName + "_RQ : " + requestUrl)
                return true
            }
            else -> return false
        }

    }

    @Throws(IOException::class)
    fun writeJsonBody(conn: HttpURLConnection, jsonString: String): Boolean {
        val os: OutputStream = conn.outputStream
        try {
            os.write(jsonString.toByteArray(Charset.forName("utf-8")))
            os.flush()
        } catch (e: Exception) {
            return false
        } finally {
            os.close()
        }
        return true
    }

    fun writeMultiPartBody(
        context: Context,
        connection: HttpURLConnection,
        mFormValues: Map<String, Any?>,
        process: IBaseRequest<RQ, RS>
    ): Boolean {
        val formsEntries = mFormValues.entries
        // One Uri or stream value at the top level switches to chunked streaming, so large bodies
        // are not held whole in memory first.
        for ((_, value) in formsEntries) {
            if (value is Uri || value is ByteArrayInputStream || value is InputStream) {
                connection.setChunkedStreamingMode(0)
                break
            }
        }
        formLog = ""
        var writer: BufferedWriter? = null
        var outputStreamWriter: OutputStreamWriter? = null
        var byteBufferOutput: BufferedOutputStream? = null
        var out: OutputStream? = null
        try {
            out = connection.outputStream
            byteBufferOutput = BufferedOutputStream(out)
            outputStreamWriter = OutputStreamWriter(byteBufferOutput, "UTF-8")
            writer = BufferedWriter(outputStreamWriter)
            // Leading CRLF before the first boundary line.
            writer!!.newLine()

            for ((key, fieldValue) in formsEntries) {

                // A list value produces one part per element, all under the same field name.
                if (fieldValue is ArrayList<*>) {
                    for (value in fieldValue) {
                        writeFormPart(context, writer, byteBufferOutput, key, value!!)
                    }
                } else {
                    // A null field is sent as a single space.
                    var value: Any = fieldValue ?: " "
                    writeFormPart(context, writer, byteBufferOutput, key, value)
                }

            }

            // Closing delimiter "--" + BOUNDARY + "--" ends the form.
            writer.append("--").append(BOUNDARY).append("--")
            writer.newLine()
            writer.flush()
            LogUtil.d(
                javaClass.simpleName,
                process.serviceName + "_RQ : " + connection.url + formLog
            )

            return true
        } catch (e: Exception) {
            // Any failure, including an unsupported Uri scheme, gives false; the finally closes
            // the writer chain and ignores errors from closing.
            return false
        } finally {

            try {
                writer?.close()
                outputStreamWriter?.close()
                byteBufferOutput?.close()
                out?.close()
            } catch (e: Exception) {
            }
        }
    }

    @Throws(IOException::class)
    fun writeFormPart(
        context: Context,
        writer: BufferedWriter,
        byteOutput: BufferedOutputStream,
        key: String,
        value: Any
    ) {
        // Streams and Uris carry binary content; every other value is sent as text through
        // toString().
        if (value is ByteArrayInputStream || value is InputStream) {
            writeStreamPart(writer, byteOutput, key, value)
        } else if (value is Uri) {
            writeUriPart(context, writer, byteOutput, key, value)
        } else {
            // Text part layout: boundary line, Content-Disposition line, blank line, value, CRLF.
            writer.append("--").append(BOUNDARY)
            writer.newLine()
            writer.append("Content-Disposition: form-data; name=\"")
                .append(key)
                .append('"')
            writer.newLine()
            writer.newLine()
            writer.append(value.toString())
            formLog += "name=\"${key}\"  value=\"$value\"\n"
            writer.newLine()
        }
    }

    @Throws(IOException::class)
    fun writeStreamPart(
        writer: BufferedWriter,
        byteOutput: BufferedOutputStream,
        key: String,
        value: Any
    ) {

        writer.append("--").append(BOUNDARY)
        writer.newLine()
        formLog += "Content-Disposition: form-data; name=\"$key\"; filename=\"$key.jpg\";\n"
        // The filename sent is fixed whatever the key, and no Content-Type line is written for
        // stream parts.
        writer.append("Content-Disposition: form-data; name=\"${key}\";")
            .append("filename=\"").append("shpImage.jpg").append('"')
        writer.newLine()
        writer.newLine()
        // The writer and byteOutput share one buffered stream, so the headers must be flushed
        // before raw bytes follow or they would land after them.
        writer.flush()

        val byteArray = ByteArray(4096)
        val inputStream = BufferedInputStream((value as InputStream))
        try {
            var read = inputStream.read(byteArray)
            while (read != -1) {
                byteOutput.write(byteArray, 0, read)
                read = inputStream.read(byteArray)
            }
            byteOutput.flush()
        } finally {
            // The caller's stream is closed once copied, so it can be sent only once.
            inputStream.close()
        }
        writer.newLine()
    }

    @Throws(IOException::class)
    fun writeUriPart(
        context: Context,
        writer: BufferedWriter,
        byteOutput: BufferedOutputStream,
        key: String,
        uri: Any
    ) {
        val uriVal = uri as Uri

        val fileName: String?
        val scheme = uriVal.scheme

        // Content URIs take their display name from the resolver, file URIs their path; any other
        // scheme throws.
        if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(
                uriVal,
                arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME),
                null,
                null,
                null
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToNext()
                fileName = cursor.getString(0)
                cursor.close()
            } else {
                cursor?.close()
                fileName = null
            }
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            fileName = uriVal.path
        } else {
            throw IOException("$scheme uri is unsupported")
        }

        // Falls back to "file" when no name was found.
        val fileNameActual =
            if (fileName != null)
                fileName
            else
                "file"

        writer.append("--").append(BOUNDARY)
        writer.newLine()
        writer.append("Content-Disposition: form-data; name=\"").append(key)
            .append("\"; filename=\"").append(fileNameActual).append('"')
        writer.newLine()
        val contentType = context.contentResolver.getType(uriVal)
        // A Content-Type line is written only when the resolver knows the type.
        if (contentType != null) {
            writer.append("Content-Type: ").append(contentType)
            writer.newLine()
        }
        writer.append("Content-Transfer-Encoding: ").append("binary")
        writer.newLine()
        writer.newLine()
        writer.flush()

        val byteArray = ByteArray(4096)
        val inputStream = BufferedInputStream(context.contentResolver.openInputStream(uriVal))
        try {
            var read = inputStream.read(byteArray)
            while (read != -1) {
                byteOutput.write(byteArray, 0, read)
                read = inputStream.read(byteArray)
            }
            byteOutput.flush()
        } finally {
            inputStream.close()
        }

        writer.newLine()
    }

    @Throws(IOException::class)
    fun readResponse(conn: HttpURLConnection): String {
        var `is`: InputStream? = null

        try {
            // These four statuses are read from errorStream; other codes use inputStream.
            `is` = if (400 == conn.responseCode
                || 403 == conn.responseCode
                || 500 == conn.responseCode
                || 503 == conn.responseCode
            ) {
                conn.errorStream
            } else {
                conn.inputStream
            }

            // The whole body is copied into memory before it is decoded.
            ByteArrayInputStream(run {
                val buffer = ByteArray(1024)
                var len: Int = `is`.read(buffer)
                val o = ByteArrayOutputStream()
                while (len > 0) {
                    o.write(buffer, 0, len)
                    len = `is`.read(buffer)
                }
                o.toByteArray()
            })
                .use { `in` ->
                    return readStream(`in`)
                }
        } finally {
            `is`?.close()
        }
    }

    @Throws(IOException::class)
    fun readStream(inputStream: InputStream): String {

        // Lines are joined without their terminators, so "a\nb" comes back as "ab".
        val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
        val data = StringBuilder(1024)
        var line: String? = null
        do {
            line = reader.readLine()
            line ?: break
            data.append(line)
        } while (true)

        return data.toString()
    }

    /**
     * Tags the listener with the request's class, then hands this operation to the manager to run.
     */
    open fun sendRequest(context: Context, httpListener: IHTTPListener) {
        httpListener.clazz = request.javaClass
        requestManager.sendRequest(context, this)
    }

    fun getResponseBody(): String? {
        return responseBody
    }

    fun getRequestBody(): String? {
        return requestBody
    }

    companion object {
        /**
         * Error code passed to onFail when there is no network.
         */
        const val ERROR_NETWORK = "ERROR_NETWORK"

        // multipart form boundary
        private const val BOUNDARY = "93a453a3f54f96de22c4242f647ffc74ba6e1b63"
    }
}
