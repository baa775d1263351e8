/*
 * Adapts a standard continuation to this package's Continuation by calling resumeWith with
 * Result.success or Result.failure; PublishedApi lets public inline functions construct it.
 */
package com.amazon.wellness.migrationhelper.kotlin.coroutines

@PublishedApi
internal class InternalContinuation<T>(innerContinuation: kotlin.coroutines.Continuation<T>) : Continuation<T> {
    val innerContinuation = innerContinuation

    override fun resume(value: T) {
        innerContinuation.resumeWith(Result.success(value))
    }

    override fun resumeWithException(exception: Throwable) {
        innerContinuation.resumeWith(Result.failure(exception))
    }
}
