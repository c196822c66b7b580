/*
 * Runtime exception whose toString returns only the message it was built with.
 */
package care.shp.library.crash

open class CrashReporterException : RuntimeException {
    private val msg: String
    private val errorCode: Long = 1L

    constructor(msg: String): super(msg) {
        this.msg = msg
    }

    override fun toString(): String {
        return msg
    }
}
