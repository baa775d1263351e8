package com.amazon.wellness.migrationhelper.kotlin.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * This function looks like it conflicts with the signature of
 * `suspendCoroutine(crossinline block: (Continuation<T>) -> Unit)`.
 *
 * The block receives this package's `Continuation`, which forwards to the real continuation.
 */
@Deprecated("kotlin.coroutines.suspendCoroutine is a drop-in replacement for this.", ReplaceWith("suspendCoroutine", imports = ["kotlin.coroutines.suspendCoroutine"]))
suspend inline fun <T> suspendCoroutine(crossinline block: (Continuation<T>) -> Unit): T = kotlin.coroutines.suspendCoroutine { internalContinuation ->
    block(InternalContinuation(internalContinuation))
}

/**
 * Must be `inline` so the read of `kotlin.coroutines.coroutineContext` sees the calling
 * coroutine's context rather than that of a separate suspend frame.
 */
@Deprecated("kotlin.coroutines.coroutineContext is a drop-in replacement for this.", ReplaceWith("coroutineContext", imports = ["kotlin.coroutines.coroutineContext"]))
suspend inline fun coroutineContext(): CoroutineContext = kotlin.coroutines.coroutineContext

/**
 * A typealias, not a new type, so values pass freely between this name and the standard one.
 */
@Deprecated("kotlin.coroutines.CoroutineContext is a drop-in replacement for this.", ReplaceWith("CoroutineContext", imports = ["kotlin.coroutines.CoroutineContext"]))
typealias CoroutineContext = kotlin.coroutines.CoroutineContext
