/*
 * Errors raised by the point-in-time data block provider, as unchecked runtime exceptions with an
 * optional cause.
 */
package com.amazon.wellness.connectivity.sync

@Suppress("Unused")
sealed class PointInTimeDataBlockProviderError(
    message: String,
    cause: Throwable? = null
) : java.lang.RuntimeException(message, cause) {

    /**
     * The message shows both counts, e.g. "Currently have 101 pending blocks with limit of 100
     * blocks".
     */
    data class TooManyPendingDataBlocks(
        val currentPendingDataBlockCount: Int,
        val maxPendingDataBlockCount: Int
    ) : PointInTimeDataBlockProviderError(
        message = "Currently have $currentPendingDataBlockCount pending blocks " +
            "with limit of $maxPendingDataBlockCount blocks"
    )
}
