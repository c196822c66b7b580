/*
 * Catches uncaught exceptions, saves a crash report, then forwards to the default handler captured
 * at construction, so normal crash handling still happens.
 */
package care.shp.crash

import android.content.Context

class CrashReporterExceptionHandler(var context : Context) : Thread.UncaughtExceptionHandler {
    var defaultHandler: Thread.UncaughtExceptionHandler? = null
    init {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Save errors are swallowed so forwarding still runs.
        try {
            CrashUtil.saveCrashReport(context, throwable)
        } catch (ignored: Throwable) {
        }

        if (defaultHandler != null) {
            defaultHandler!!.uncaughtException(thread, throwable)
        }
    }
}
