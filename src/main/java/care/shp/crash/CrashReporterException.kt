/*
 * Runtime exception whose toString returns only its message; severity is always 1.
 */
package care.shp.crash

open class CrashReporterException(msg : String) : RuntimeException(msg) {
    override val message: String = msg
    val severity: Long = 1L

    override fun toString(): String {
        return message
    }
}
