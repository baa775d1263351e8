/*
 * Converts between time units and measures elapsed time on the SystemClock.elapsedRealtimeNanos
 * clock.
 */
package com.amazon.wellness.aiwAlgorithms.utils

import android.os.SystemClock

/**
 * startTimeNs must come from elapsedRealtimeNanos. The integer division truncates, so 2,999,999 ns
 * reports 2 ms.
 */
fun getLatencyMsFromNs(startTimeNs: Long): Long {
    val endTimeNs = SystemClock.elapsedRealtimeNanos()
    val diffTimeNs = endTimeNs - startTimeNs
    val latencyMs = diffTimeNs / 1000000

    return latencyMs
}

internal fun nanoToMicroSeconds(nanoSecs: Long): Long {
    return nanoSecs / 1000
}

// time since boot in microseconds
internal fun elapsedRealtimeMicro(): Long {
    return SystemClock.elapsedRealtimeNanos() / 1000
}

// convert milliseconds to nanoseconds
fun msToNs(ms: Long): Long {
    return 1000000 * ms
}

fun msToUs(ms: Long): Long {
    return 1000 * ms
}
