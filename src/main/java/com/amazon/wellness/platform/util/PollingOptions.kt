/*
 * Attempt count and pause in milliseconds for poll and pollOrNull.
 */
package com.amazon.wellness.platform.util

data class PollingOptions(
    val maxAttempts: Int = 3,
    val delay: Int = 1000
)
