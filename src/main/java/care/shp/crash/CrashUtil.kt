/*
 * Records crash stack traces in three places: a timestamped text file in a crashReports folder
 * under the app's external files directory, a server request tagged with a crash code, and a log
 * row in the application database. saveCrashReport drives all three. The directory comes from
 * CrashReporter.context, so that context must be set before a crash is saved.
 */
package care.shp.crash

import android.content.Context
import care.shp.SHPApplication
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.CrashErrorLogModel
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date

object CrashUtil {
    /**
     * Error code sent with every crash upload.
     */
    private const val CODE_CRASH = "C06101"
    fun getTimestamp(): String {
        val time = Date()
        // Two-digit year, month and day, an underscore, then hours, minutes and seconds, so file
        // names sort by time.
        return SimpleDateFormat("yyMMdd_HHmmss", AppUtil.getLocale()).format(time)
    }

    fun getCrashReportDir(): String {
        var path: String? = null
        if (null != CrashReporter.context) {
            val folder = CrashReporter.context!!.getExternalFilesDir(null)
            path = folder?.absolutePath

        }

        val dirPath = path + File.separator + "crashReports"
        val crashFile = File(dirPath)
        // Created on demand, parent folders included.
        if (!crashFile.exists()) {
            crashFile.mkdirs()
        }
        return dirPath
    }

    fun stackTraceToString(e: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        val str = sw.toString()
        pw.close()
        return str
    }

    fun writeCrashLog(crashLog: String) {
        val fileName = getTimestamp() + "_" + "crash" + ".txt"
        val reportDir = getCrashReportDir()
        val logDir = File(reportDir)
        val filePath = if (logDir.exists() && logDir.isDirectory) {
            reportDir
        } else {
            getCrashReportDir()
        }
        try {
            // use closes the writer even if write throws, and any exception is dropped so crash
            // handling carries on.
            BufferedWriter(FileWriter(filePath + File.separator + fileName)).use { buffWrite ->

                buffWrite.write(crashLog)
                buffWrite.flush()
            }
        } catch (e: Exception) {
            // writing the crash log is best-effort
        }

    }

    fun saveCrashReport(context: Context, throwable: Throwable){
        CrashUtil.writeCrashLog(CrashUtil.stackTraceToString(throwable))
        sendToServer(context, CrashUtil.stackTraceToString(throwable))
        SHPApplication.instance.db.insertLog(System.currentTimeMillis(), "crashLog", CrashUtil.stackTraceToString(throwable))

    }

    fun sendToServer(context: Context, stackTrace : String) {
        val requestModel = CrashErrorLogModel(
                stackTrace,
                DateUtil.format(Date(), "yyyyMMddHHmmss"),
                CODE_CRASH)

        // Empty listener, so the upload's result is ignored.
        SHPApplication.instance.requestManager.sendRequest(context, requestModel, object : IHTTPListener() {})
    }
}
