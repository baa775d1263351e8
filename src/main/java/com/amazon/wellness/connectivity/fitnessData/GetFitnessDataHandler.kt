package com.amazon.wellness.connectivity.fitnessData

import java.util.concurrent.TimeUnit

private const val LOG_TAG = "ConnectivityFitnessData"
/**
 * Bytes per second, e.g. 2048 bytes in 500 ms gives 4096.0; a latency of zero yields Infinity or
 * NaN, not an exception.
 */
private fun calculateThroughput(dataSizeInBytes: Int, latencyInMilliseconds: Long) =
    (dataSizeInBytes.toDouble() * 1000) / latencyInMilliseconds

/**
 * 5 seconds, i.e. 5000 ms.
 */
internal val FIRMARE_BUSY_WAIT_TIME_MILLIS = TimeUnit.SECONDS.toMillis(5)
