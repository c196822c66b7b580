package care.shp.library.task

import android.os.Handler

/**
 * Auxiliary class for running a task.
 *
 * @param <T> The type of the result.
 */
class RunnableTask<T>(
    private val handler: Handler,
    private val callable: TaskCallable<T>
) : Runnable {

    override fun run() {
        try {
            val result = callable.call()
            this.handler.post(RunnableTaskForHandler(callable, result))
        } catch (ignored: Exception) {
            this.handler.post(RunnableTaskForHandler(callable, null))
        }
    }
}
