/*
 * Logging entry points whose bodies are all empty, so every call, including logApiResponse,
 * returns without writing anything.
 */
package care.shp.library.util

import android.content.Context
import care.shp.library.interfaces.IBaseRequest

object LogUtil {
    fun v(tag: String?, message: String) {
    }

    fun d(tag: String?, message: String) {
    }

    fun e(tag: String?, message: String) {
    }

    fun i(tag: String?, message: String) {
    }

    fun w(tag: String?, message: String) {
    }

    fun <RQ, RS> logApiResponse(context: Context, process: IBaseRequest<RQ, RS>?, model: String, response: String?) {
    }
}
