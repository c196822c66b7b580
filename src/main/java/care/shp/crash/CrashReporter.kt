package care.shp.crash

import android.content.Context

/**
 * The phone's crash reporting: after initialize, an uncaught exception is saved to a file, sent
 * to the server and logged (CrashUtil.saveCrashReport) before the previous handler runs.
 */
object CrashReporter {
    var context: Context? = null
        get() {
            // When not initialized, a stack trace is printed instead of throwing.
            if (field == null) CrashReporterNotInitializedException("Initialize CrashReporter : call CrashReporter.initialize(context)").printStackTrace()
            return field
        }
        private set

    fun initialize(context: Context) {
        this.context = context
        // Repeated calls do not wrap the handler again.
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashReporterExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(CrashReporterExceptionHandler(context))
        }
    }
}
