/*
 * Carries a native call's outcome: Success holds the value and Error the message, and both are
 * marked as built from Rust.
 */
package com.amazon.tonesdk.jni

import com.amazon.sentiment.common.InvokedFromRust

internal sealed class Result<T> {
    @InvokedFromRust
    class Success<T>(val result: T): Result<T>()

    @InvokedFromRust
    class Error<T>(val errorMessage: String): Result<T>()
}
