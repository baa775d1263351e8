package com.amazon.wellness.connectivity.datacollection.sensordata

/**
 * The result of downloading a block to disk. This can be any of the following:
 * - A block was downloaded successfully
 * - No data was associated with the referenced block
 * - There was an error while downloading the block
 */
internal sealed class DownloadOutcome private constructor(
    open val bytesTransferred: Long,
    open val blocksTransferred: Int,
    open val lastOperation: SensorDataDownloaderMetrics.Operation
) {
    /**
     * Always records DOWNLOAD_AND_STORE as the last operation.
     */
    data class Success(
        override val bytesTransferred: Long,
        override val blocksTransferred: Int
    ) : DownloadOutcome(
        bytesTransferred = bytesTransferred,
        blocksTransferred = blocksTransferred,
        lastOperation = SensorDataDownloaderMetrics.Operation.DOWNLOAD_AND_STORE
    )

    /**
     * Counts as one block transferred with zero bytes, so an empty block still advances the block
     * count.
     */
    data class NoData(override val lastOperation: SensorDataDownloaderMetrics.Operation) : DownloadOutcome(
        bytesTransferred = 0,
        blocksTransferred = 1,
        lastOperation = lastOperation
    )

    /**
     * Byte and block counts default to 0 but can be set to the progress made before the failure;
     * error may be null when no exception was caught.
     */
    data class Error(
        override val bytesTransferred: Long = 0,
        override val blocksTransferred: Int = 0,
        override val lastOperation: SensorDataDownloaderMetrics.Operation,
        val error: Exception? = null
    ) : DownloadOutcome(
        bytesTransferred = bytesTransferred,
        blocksTransferred = blocksTransferred,
        lastOperation = lastOperation
    )
}
