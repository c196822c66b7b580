package care.shp.library.task

import java.util.concurrent.Callable

/**
 * Auxiliary interface for running a task.
 *
 * @param <Result> The type of the result.
 */
interface TaskCallable<Result> : Callable<Result?> {

    fun beforeCallable()

    fun afterCallable(result: @UnsafeVariance Result?)
}
