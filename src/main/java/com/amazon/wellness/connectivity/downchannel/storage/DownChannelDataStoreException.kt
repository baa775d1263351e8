/*
 * Groups the data store's failures under one unchecked type, so callers can catch them all at once
 * or handle each case.
 */
package com.amazon.wellness.connectivity.downchannel.storage

sealed class DownChannelDataStoreException(
    message: String,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {

    class InvalidStoreStateException(message: String, cause: Throwable? = null) :
        DownChannelDataStoreException(message, cause)

    class DataStoreIOException(message: String, cause: Throwable?) :
        DownChannelDataStoreException(message, cause)

    /**
     * Carries the names of the rejected fields.
     */
    class InvalidRequestException(val invalidFieldNames: Iterable<String>, message: String) :
        DownChannelDataStoreException(message = message)
}
