/*
 * Waits up to timeoutMs for a future. Any failure from get, timeout or otherwise, cancels the
 * future with interruption and throws onTimeoutMsg.
 */
package com.amazon.wellness.aiwAlgorithms.utils

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

internal fun waitOrCancelAndThrow(future: Future<*>, timeoutMs: Long, onTimeoutMsg: String) {
    try {
        future.get(timeoutMs, TimeUnit.MILLISECONDS)
    } catch (exception: Exception) {
        future.cancel(true)
        throw Exception(onTimeoutMsg)
    }
}
