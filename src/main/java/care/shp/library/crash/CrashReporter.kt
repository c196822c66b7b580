/*
 * Installs a process-wide default uncaught exception handler that records crashes, and keeps the
 * application context for later lookup.
 */
package care.shp.library.crash

import android.content.Context

class CrashReporter {
    companion object {
        private var applicationContext: Context? = null

        fun initialize(context: Context) {
            applicationContext = context
            setUpExceptionHandler()
        }

        private fun setUpExceptionHandler() {
            // The type check keeps repeated initialize calls from wrapping the handler around
            // itself, and nothing is installed until a context has been stored.
            if (applicationContext != null && Thread.getDefaultUncaughtExceptionHandler() !is CrashReporterExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashReporterExceptionHandler(applicationContext!!))
            }
        }

        @Suppress("SameParameterValue")
        fun getContext(): Context? {
            if (applicationContext == null) {
                // When uninitialized, the exception is thrown and caught only to print a stack
                // trace as a warning; callers still receive null.
                try {
                    throw CrashReporterNotInitializedException("Initialize CrashReporter : call CrashReporter.initialize(context, crashReportPath)")
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
            return applicationContext
        }
    }
}
