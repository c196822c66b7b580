/*
 * Runs doInBackground on a pooled thread and hands its result to onPostExecute on the main thread.
 * RunnableTask posts a null result there if the work throws. Each instance owns its own cached
 * thread pool.
 */
package care.shp.library.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

abstract class BackgroundTask<Params, Result> {

    protected val mainHandler = Handler(Looper.getMainLooper())
    protected val executor: Executor = Executors.newCachedThreadPool()

    protected open fun onPreExecute() {}

    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute(result: Result?) {}

    open fun execute(vararg params: Params) {
        // onPreExecute runs synchronously on the calling thread before the work is queued.
        this.createCallable(params).also { it.beforeCallable() }
            .let { executor.execute(RunnableTask(mainHandler, it)) }
    }

    private fun createCallable(params: Array<out Params>): TaskCallable<Result?> {
        return object : TaskCallable<Result?> {
            @Throws(Exception::class)
            override fun call() = doInBackground(*params)

            override fun beforeCallable() = onPreExecute()

            override fun afterCallable(result: Result?) = onPostExecute(result)
        }
    }
}
