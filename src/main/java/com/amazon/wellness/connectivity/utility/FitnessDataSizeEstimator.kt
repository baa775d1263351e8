package com.amazon.wellness.connectivity.utility

import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput

/**
 * Estimates how many bytes a queued fitness data message takes, so that queue batches can be
 * bounded by size: the encoded data and every text field in UTF-8, plus eight bytes for each
 * number in the metadata.
 */
object FitnessDataSizeEstimator {
    /**
     * A Long takes eight bytes; the two metadata numbers add 16 bytes to every estimate.
     */
    private const val LONG_SIZE_IN_BYTES = 8L

    fun estimateSizeInBytes(message: DownloaderQueueOutput.EncodedIngestionData): Long {
        val metadata = message.ingestionMetadata
        // Null fields count as zero. Sizes are UTF-8 bytes, not characters, so "é" counts as 2.
        val textFields = listOf(
            message.fitnessData,
            metadata.traceId,
            metadata.accessoryDeviceType,
            metadata.accessoryName,
            metadata.accessoryIdentifier,
            metadata.accessorySerialNumber,
            metadata.accessoryFirmwareVersion,
            metadata.continuationTokenHexString,
        )
        // syncStartTimeMillis and continuationToken
        return textFields.sumOf { it?.toByteArray(Charsets.UTF_8)?.size?.toLong() ?: 0L } + 2 * LONG_SIZE_IN_BYTES
    }
}
