package com.amazon.wellness.connectivity.deviceinfo.capabilities

/**
 * Represents the exceptions throw whenever there is issue using device capability store
 *
 * @property message the message describing the exception
 * @property cause the underlying cause for the exception
 */
sealed class DeviceCapabilityStoreException constructor(
    message: String?,
    cause: Throwable? = null
) : RuntimeException(message, cause) {
    /**
     * Exception that indicates that the cause is probably due to a bug in our code
     * because we left the DB in a bad state.
     */
    class InvalidStoreStateException(
        message: String?,
        cause: Throwable? = null
    ) : DeviceCapabilityStoreException(message, cause)

    /**
     * A generic exception that indicates an IO error on the DeviceCapabilityStore
     */
    class DataStoreIOException(
        message: String?,
        cause: Throwable?
    ) : DeviceCapabilityStoreException(message, cause)
}
