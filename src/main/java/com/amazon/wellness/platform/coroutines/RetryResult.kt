package com.amazon.wellness.platform.coroutines

/**
 * Represents the result of a retry operation.
 */
sealed class RetryResult<T> {
    /**
     * attempts counts the tries made, including the one that succeeded.
     */
    class Success<T>(val attempts: Int, val value: T): RetryResult<T>()
    class Failure<T>(val thrown: Throwable): RetryResult<T>()
}
