/*
 * Subclass whose toString likewise returns only the given message.
 */
package care.shp.library.crash

class CrashReporterNotInitializedException : CrashReporterException {

    private val reasonCode: Long = 1L

    constructor(message: String): super(message)
}
