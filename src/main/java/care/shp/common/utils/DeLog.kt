/*
 * Gates logging with two switches. setDebugMode always returns false, so d, e, i, v, w and band
 * never write to Logcat. The category loggers instead check setDebugMode or DevUtil's dev-user
 * flag, then write to Logcat and append a time-stamped line to a file named by category through
 * FileUtil. withCallerInfo adds the calling file and method to plain log messages, and bandResult
 * turns band result codes into names.
 */
package care.shp.common.utils

import android.util.Log
import care.shp.SHPApplication
import care.shp.library.util.DateUtil
import care.shp.library.util.FileUtil

object DeLog {

    // 로그를 호출한 파일과 메서드 이름을 메시지 앞에 붙임
    fun withCallerInfo(msg: String): String {
        // The fixed stack index counts frames from the top of the current thread's stack, so it
        // points to the right caller only when this method is called directly from the level
        // wrappers below. Adding another wrapper layer shifts which frame is reported.
        val element = Thread.currentThread().stackTrace[4]
        val fileName = element?.fileName

        // Only ".java" is removed, so Kotlin callers keep ".kt". When the frame has no file name,
        // the whole message is replaced by an empty string.
        return if (fileName != null)
            "[" + element.fileName.replace(".java",
                "") + " :: " + element.methodName + "]" + msg
        else ""
    }

    /**
     * Always returns false, so every check below depends on isDevUser alone or never passes.
     */
    fun setDebugMode(): Boolean {
        return false
    }

    /**
     * The null assertion on message is reached only when debug mode is on.
     */
    fun band(message: String?) {
        if (setDebugMode()) {
            Log.d("BAND_LOG_TAG", message!!)
        }
    }

    /**
     * Codes 10 to 15 and any other value not listed give an empty string.
     */
    fun bandResult(result: Int): String {
        return when (result) {
            0 -> "SUCCESS"

            1 -> "FAIL"

            2 -> "REQUEST_TIMEOUT_ERROR"

            3 -> "BLUETOOTH_DISABLE"

            4 -> "BAND_CONNECTION_FAIL"

            5 -> "BAND_SCAN_TIMEOUT"

            6 -> "BAND_DISCONNECTED"

            7 -> "BAND_SYNCING"

            8 -> "BAND_NO_SYNC_DATA"

            9 -> "BAND_CHARGING"

            16 -> "BAND_FIRMWARE_UPDATING"

            else -> ""
        }
    }

    /**
     * Checked on every category log call, using the application context instead of a caller's
     * context.
     */
    fun isDevUser(): Boolean = DevUtil.isDevUser(SHPApplication.context)

    /**
     * Each message is prefixed with the caller from withCallerInfo and is only logged when debug
     * mode is on.
     */
    fun d(tag: String?, message: String) {
        if (setDebugMode()) {
            Log.d(tag, withCallerInfo(message))
        }
    }

    fun e(tag: String?, message: String) {
        if (setDebugMode()) {
            Log.e(tag, withCallerInfo(message))
        }
    }

    fun i(tag: String?, message: String) {
        if (setDebugMode()) {
            Log.i(tag, withCallerInfo(message))
        }
    }

    /**
     * Unlike the other file loggers, this one separates the time from the text with ", " and
     * prints to standard output instead of Logcat.
     */
    fun logAccelerometer(log: String) {
        if (setDebugMode() || isDevUser()) {
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}, $log",
                "Accelerometer")
            println(log)
        }
    }

    /**
     * The file line holds only the time of day (HHmmss), with no date.
     */
    fun logBand(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("BAND_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "BAND")
        }
    }

    fun logBandUrban(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("BAND_URBAN_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "BAND_URBAN")
        }
    }

    fun logCrash(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("CRASH_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "CRASH")
        }
    }

    fun logDebug(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("DEBUG_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "DEBUG")
        }
    }

    fun logLocation(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("LOCATION_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "LOCATION")
        }
    }

    fun logSleep(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("SLEEP_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "SLEEP")
        }
    }

    /**
     * The file category "m_step" differs from the pattern of the other loggers, which use their
     * upper-case tag name.
     */
    fun logStepCount(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("STEP_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "m_step")
        }
    }

    fun logWearable(message: String) {
        if (setDebugMode() || isDevUser()) {
            Log.d("WEARABLE_LOG_TAG", message)
            FileUtil.writeToFile(SHPApplication.context,
                "${DateUtil.format(System.currentTimeMillis(),
                    "HHmmss")}  ::  $message",
                "WEARABLE")
        }
    }

    /**
     * Logs at verbose level with the caller prefix, only when debug mode is on.
     */
    fun v(tag: String?, message: String) {
        if (setDebugMode()) {
            Log.v(tag, withCallerInfo(message))
        }
    }

    /**
     * Logs at warning level with the caller prefix, only when debug mode is on.
     */
    fun w(tag: String?, message: String) {
        if (setDebugMode()) {
            Log.w(tag, withCallerInfo(message))
        }
    }
}
