@file:JvmName("PromiseAdaptersKt")

package com.amazon.wellness.platform.react

import com.facebook.react.bridge.Promise

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Runs the block in GlobalScope on the shared single-thread context and settles this promise with
 * its outcome.
 */
public fun <T> Promise.runAsync(block: suspend () -> T): Job = asyncPromise(promise = this, block = block)

/**
 * Launches a coroutine in this scope that runs the block and resolves or rejects the given
 * promise based on its outcome.
 *
 * If the block completes, the promise is resolved with its result, or with null for [Unit]. If the
 * block throws a [PromiseRejection] or a [PromiseException], the promise is rejected using its code
 * and message or cause.
 *
 * @param promise the promise to resolve or reject based on the coroutine's completion state.
 * @param context an optional [CoroutineContext] in which the coroutine will be launched. If not
 *   provided, the default context ([reactNativeContext]) will be used.
 * @param block the suspending block of code to execute within the coroutine.
 * @return a [Job] that represents the coroutine's execution.
 */
public fun <T> CoroutineScope.asyncPromise(
  /**
   * The promise to resolve or reject based on the coroutine's completion state.
   */
  promise: Promise,
  /**
   * An optional [CoroutineContext] in which the coroutine will be launched.
   * If not provided, the default context ([reactNativeContext]) will be used.
   */
  context: CoroutineContext? = null,
  /**
   * The suspending block of code to execute within the coroutine.
   */
  block: suspend () -> T
): Job = this.launch(context = context ?: reactNativeContext) {
  // Only PromiseRejection and PromiseException reject the promise; any other exception propagates
  // to the coroutine and the promise stays unsettled.
  try {
    val result = block()
    // Unit is mapped to null because the bridge cannot carry a Kotlin Unit value.
    if (result == Unit) {
      promise.resolve(null)
    } else {
      promise.resolve(result)
    }
  } catch (rejection: PromiseRejection) {
    // Rejects with the exception's message, not the exception itself.
    promise.reject(rejection.code, rejection.message)
  } catch (promiseException: PromiseException) {
    // Passes the cause, which may be null, rather than this exception.
    promise.reject(promiseException.code, promiseException.cause)
  }
}

/**
 * Runs the block in [GlobalScope] and resolves or rejects the given [Promise] based on its outcome.
 *
 * If the block completes, the promise is resolved with its result, or with null for [Unit]. If the
 * block throws a [PromiseRejection] or a [PromiseException], the promise is rejected using its code
 * and message or cause.
 *
 * @param block the suspending block of code to execute within the coroutine.
 * @return a [Job] that represents the coroutine's execution.
 */
@Deprecated(
  "Calls to `asyncPromise` should be made from within a coroutine scope. Consider using ScopedReactModule."
)
public fun <T> asyncPromise(promise: Promise, block: suspend () -> T): Job =
  GlobalScope.asyncPromise(promise = promise, block = block)

/**
 * One dedicated thread shared by every call without an explicit context, so those blocks run one
 * at a time; it is created on first use and never closed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private val reactNativeContext: ExecutorCoroutineDispatcher by lazy { newSingleThreadContext("ReactNative") }
