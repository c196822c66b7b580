/*
 * Records each uncaught exception through CrashUtil, then passes it on to whatever default handler
 * was set when this instance was constructed.
 */
package care.shp.library.crash

import android.content.Context

class CrashReporterExceptionHandler(context: Context) : Thread.UncaughtExceptionHandler {
    private var exceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private var applicationContext: Context = context

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        CrashUtil.saveCrashReport(applicationContext, throwable)
        exceptionHandler?.uncaughtException(thread, throwable)
    }
}
