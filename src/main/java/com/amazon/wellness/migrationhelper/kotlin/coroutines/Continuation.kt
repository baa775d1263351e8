/*
 * Declares the contract that wrapper continuations implement: resume with a value, or resume with
 * a Throwable instead.
 */
package com.amazon.wellness.migrationhelper.kotlin.coroutines

@Deprecated("kotlin.coroutines.Continuation is a drop-in replacement for this.", ReplaceWith("Continuation", imports = ["kotlin.coroutines.Continuation"]))
interface Continuation<T> {
    fun resume(value: T): Unit
    fun resumeWithException(exception: Throwable): Unit
}
