package coroutines

/** The caller that waits for a task's outcome. */
interface TaskContinuation<T> {
    fun cancel(cause: Throwable?): Boolean

    fun resumeWith(result: Any?)
}
