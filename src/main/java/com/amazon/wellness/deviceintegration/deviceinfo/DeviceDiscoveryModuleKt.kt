/*
 * Runs a suspend block as a coroutine that settles a promise, on the module's own coroutine
 * context, and turns thrown exceptions into promise error codes.
 */
@file:JvmName("DeviceDiscoveryModuleKt")

package com.amazon.wellness.deviceintegration.deviceinfo

import com.amazon.wellness.deviceintegration.react.InvalidReactInputException
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise

import kotlinx.coroutines.Job

inline fun <T> ScopedReactModule.wrapPromise(
    promise: Promise,
    exceptionCode: String,
    crossinline block: suspend () -> T,
): Job = asyncPromise(promise, this.coroutineContext) {
    try {
        block()
    } catch (e: InvalidReactInputException) {
        // This catch comes before the general one, so input errors keep this fixed code instead of
        // exceptionCode.
        throw PromiseException("InvalidReactInputException", e)
    } catch (e: Exception) {
        throw PromiseException(exceptionCode, e)
    }
}
