package com.amazon.wellness.deviceintegration.store

/**
 * Represents a parent RuntimeException [DeviceInformationStoreException] extending the [RuntimeException]
 */
sealed class DeviceInformationStoreException constructor(
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause) {
    /**
     * Thrown when the Store is in an invalid state.
     *
     * @param message the detail message
     * @param cause the cause of the exception
     */
    class InvalidStoreStateException(message: String?, cause: Throwable? = null) :
        DeviceInformationStoreException (message, cause)

    /**
     * Thrown when we are unable to deserialize the stored device information.
     *
     * @param message the detail message
     * @param cause the cause of the exception
     */
    class JsonSerializationException(message: String?, cause: Throwable?) :
        DeviceInformationStoreException(message, cause)

    /**
     * Thrown when the User called Some wrong API thus, raising exception.
     *
     * @param message the detail message
     * @param cause the cause of the exception
     */
    class InvalidOperationException(message: String?, cause: Throwable? = null) :
        DeviceInformationStoreException(message, cause)
}
