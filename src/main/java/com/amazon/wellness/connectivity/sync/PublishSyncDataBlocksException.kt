package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.fitnessData.IngestionException

/**
 * Sealed class representing errors that can occur during publication of sync data blocks
 */
sealed class PublishSyncDataBlocksException(
    message: String?,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {

    /**
     * The publisher has been closed; [cause] gives the reason.
     */
    data class ClosedPublisherState(
        override val message: String,
        override val cause: ClosedPublisherReason,
    ) : PublishSyncDataBlocksException(message, cause)

    /**
     * An exception occurred in the data ingestion services while publishing one or more data blocks
     */
    data class ServiceException(
        val exception: IngestionException.ServiceIngestionException,
        val isRetryable: Boolean,
    ) : PublishSyncDataBlocksException(exception.message, exception.cause)

    /**
     * A data ingestion client exception occurred while publishing one or more data blocks
     */
    data class ClientException(
        val exception: IngestionException.ClientIngestionException,
        val isRetryable: Boolean
    ) : PublishSyncDataBlocksException(exception.message, exception.cause)

    /**
     * An unexpected exception occurred
     */
    data class UnexpectedException(override val message: String, override val cause: Throwable? = null) : PublishSyncDataBlocksException(message, cause)
}
