package com.amazon.wellness.connectivity.fitnessData

/**
 * Statistics gathered while processing a response: bytes transferred and
 * counts of successful and empty results.
 */
data class Stats(
    val bytesTransferred: Long,
    val successCount: Int,
    val emptyCount: Int
)
