package com.amazon.wellness.connectivity.sync

/**
 * A [SyncDataBlock] was constructed with invalid data.
 */
sealed class SyncDataBlockInitializationException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    /**
     * The data block exceeds the maximum allowed size.
     * @property providedSizeBytes       Actual data block size provided
     * @property requiredMaxSizeBytes    Maximum allowable data block size
     */
    data class BlockTooLargeException(
        val providedSizeBytes: Int,
        val requiredMaxSizeBytes: Int,
        override val message: String,
    ) : SyncDataBlockInitializationException(message)
}
