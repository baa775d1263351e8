/*
 * Retries a block a fixed number of times with a fixed pause; poll counts any throw as a failed
 * attempt, and pollOrNull counts a null result as one.
 */
package com.amazon.wellness.platform.util

import kotlinx.coroutines.delay

val defaultPollingOptions = PollingOptions(3, 1000)

suspend inline fun <T> poll(
    options: PollingOptions = defaultPollingOptions,
    block: () -> T
): T {
    // With 3 attempts and a 1000 ms delay, a block that always fails runs three times with 3 s of
    // waiting, since a pause also follows the last try; zero attempts skips the block.
    repeat(options.maxAttempts) {
        try {
            return block()
        } catch (t: Throwable) {
            delay(options.delay.toLong())
        }
    }
    // The last caught error is dropped.
    throw PollingFunctionException("Polling didn't work after ${options.maxAttempts} with ${options.delay} delay")
}

suspend inline fun <T> pollOrNull(
    options: PollingOptions = defaultPollingOptions,
    block: () -> T?
): T? {
    repeat(options.maxAttempts) {
        val result = block()
        if (result != null) return result
        delay(options.delay.toLong())
    }
    // Reached max retries, return null
    return null
}
