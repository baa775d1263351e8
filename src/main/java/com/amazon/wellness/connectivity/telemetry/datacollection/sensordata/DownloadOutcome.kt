package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

import com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloaderMetrics.Operation

/**
 * Result of a sensor data download operation.
 *
 * Distinguishes between:
 * - Successful download with data (Success)
 * - No data available from device (NoData)
 * - Download attempted but failed (Error)
 */
internal sealed class DownloadOutcome(
    open val bytesTransferred: Long,
    open val blocksTransferred: Int,
    open val lastOperation: Operation
) {

    /**
     * lastOperation is always DOWNLOAD_AND_STORE for a success.
     */
    data class Success(
        override val bytesTransferred: Long,
        override val blocksTransferred: Int
    ) : DownloadOutcome(bytesTransferred, blocksTransferred, Operation.DOWNLOAD_AND_STORE)

    /**
     * Byte and block counts default to 0 but can hold partial progress made before the failure.
     */
    data class Error(
        override val bytesTransferred: Long = 0,
        override val blocksTransferred: Int = 0,
        override val lastOperation: Operation,
        val error: Exception? = null
    ) : DownloadOutcome(bytesTransferred, blocksTransferred, lastOperation)

    /**
     * No data available from device.
     *
     * This is not an error - it means the device has no sensor data to upload.
     */
    data class NoData(override val lastOperation: Operation) : DownloadOutcome(0L, 1, lastOperation)
}
