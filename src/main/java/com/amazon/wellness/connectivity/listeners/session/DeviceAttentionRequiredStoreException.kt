package com.amazon.wellness.connectivity.listeners.session

/**
 * Thrown when an exception occurs when retrieving or persisting notifications.
 */
class DeviceAttentionRequiredStoreException(message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause)
