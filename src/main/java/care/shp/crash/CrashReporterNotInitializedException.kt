/*
 * Crash reporter exception subtype that adds a fixed code of 1.
 */
package care.shp.crash

class CrashReporterNotInitializedException(message: String) : CrashReporterException(message) {
    val code: Long = 1L
}
