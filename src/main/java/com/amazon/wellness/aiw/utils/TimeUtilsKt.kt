/*
 * Runs a block and returns its result paired with the elapsed milliseconds, measured with
 * elapsedRealtime, which keeps counting during deep sleep.
 */
@file:JvmName("TimeUtilsKt")

package com.amazon.wellness.aiw.utils

import android.os.SystemClock

inline fun <R> executeAndMeasureTimeMillis(block: () -> R): Pair<R, Long> {
    val start = SystemClock.elapsedRealtime()
    return block() to (SystemClock.elapsedRealtime() - start)
}
