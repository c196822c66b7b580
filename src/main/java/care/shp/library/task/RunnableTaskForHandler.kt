/*
 * Calls afterCallable with the stored result on the handler's thread.
 */
package care.shp.library.task

class RunnableTaskForHandler<T> constructor(private val callable: TaskCallable<T>, private val result: T?) : Runnable {

    override fun run() = callable.afterCallable(this.result)
}
