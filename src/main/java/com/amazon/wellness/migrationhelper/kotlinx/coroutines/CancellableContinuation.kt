/*
 * Declares a cancellable continuation contract: resume with a value, or register a handler that
 * receives the cancellation cause, which may be null.
 */
package com.amazon.wellness.migrationhelper.kotlinx.coroutines

@Deprecated("kotlinx.coroutines.CancellableContinuation is a drop-in replacement for this.", ReplaceWith("CancellableContinuation", imports = ["kotlinx.coroutines.CancellableContinuation"]))
interface CancellableContinuation<T> {
    fun resume(value: T)
    fun invokeOnCancellation(handler: (cause: Throwable?) -> Unit)
}
