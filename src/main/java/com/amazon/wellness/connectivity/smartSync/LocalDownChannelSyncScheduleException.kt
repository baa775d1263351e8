package com.amazon.wellness.connectivity.smartSync

/**
 * Represents exceptions of the local down channel sync schedule handling
 * - [InvalidPersonId]
 * - [InvalidDownChannelPayload]
 * - [DataStoreException]
 */
sealed class LocalDownChannelSyncScheduleException private constructor(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause) {

    /**
     * A "invalid person id" error
     *
     * @property message the exception message string
     * @property cause the exception cause
     *
     */
    class InvalidPersonId(message: String, cause: Throwable? = null) :
        LocalDownChannelSyncScheduleException(message, cause)

    /**
     * A "invalid downchannel payload" error
     *
     * @property message the exception message string
     * @property cause the exception cause
     *
     */
    class InvalidDownChannelPayload(message: String, cause: Throwable? = null) :
        LocalDownChannelSyncScheduleException(message, cause)

    /**
     * A "data store exception" error
     *
     * @property message the exception message string
     * @property cause the exception cause
     *
     */
    class DataStoreException(message: String, cause: Throwable? = null) :
        LocalDownChannelSyncScheduleException(message, cause)
}
