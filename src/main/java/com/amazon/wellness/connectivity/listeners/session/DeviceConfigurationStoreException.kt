package com.amazon.wellness.connectivity.listeners.session

/**
 * Thrown when an exception occurs when retrieving or persisting device configurations.
 */
class DeviceConfigurationStoreException(message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause)
