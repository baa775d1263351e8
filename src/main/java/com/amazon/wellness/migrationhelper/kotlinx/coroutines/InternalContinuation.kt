package com.amazon.wellness.migrationhelper.kotlinx.coroutines

/**
 * A [CancellableContinuation] that wraps and delegates to a cancellable continuation from kotlinx.coroutines.
 *
 * @param innerContinuation The wrapped CancellableContinuation from kotlinx.coroutines.
 */
class InternalContinuation<T>(innerContinuation: kotlinx.coroutines.CancellableContinuation<in T>) : CancellableContinuation<T> {

    /**
     * The cast only narrows the variance from `in T` to T; it is unchecked, so no runtime check
     * happens here.
     */
    @Suppress("UNCHECKED_CAST")
    val innerContinuation = innerContinuation as kotlinx.coroutines.CancellableContinuation<T>

    /**
     *  Returns true when the wrapped continuation was cancelled.
     */
    val isCancelled: Boolean
        get() = innerContinuation.isCancelled


    /**
     * Resumes this continuation with a successful result.
     *
     * @param value The value to resume the continuation with.
     */
    override fun resume(value: T) {
        // Resuming a continuation that has already been resumed fails inside the wrapped
        // continuation; this wrapper adds no guard.
        innerContinuation.resumeWith(Result.success(value))
    }

    /**
     * Resumes this continuation with an exception.
     *
     * @param exception The exception to resume the continuation with.
     */
    fun resumeWithException(exception: Throwable) {
        // Failure goes through the same resumeWith path as success, so callers see the exception
        // thrown at the suspension point.
        innerContinuation.resumeWith(Result.failure(exception))
    }

    /**
     * Registers a [handler] on the wrapped continuation that is invoked when it is cancelled.
     */
    override fun invokeOnCancellation(handler: (cause: Throwable?) -> Unit) {
        // The handler is passed straight through, so the wrapped continuation's rules on
        // registering handlers apply unchanged.
        innerContinuation.invokeOnCancellation(handler)
    }

}
