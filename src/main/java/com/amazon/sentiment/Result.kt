package com.amazon.sentiment

import com.amazon.sentiment.common.InvokedFromRust

/** The result of a computation in Rust, with success and error types. */
sealed class Result<T> {
    /**
     * Constructed from native code, so the class name and constructor shape must stay stable.
     */
    @InvokedFromRust class Success<T>(val result: T) : Result<T>()

    @InvokedFromRust class Error<T>(val errorMessage: String) : Result<T>()

    /**
     * The result of a success; an error is thrown as a [NativeException] with its message.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> result
        is Error -> throw NativeException(errorMessage)
    }
}
