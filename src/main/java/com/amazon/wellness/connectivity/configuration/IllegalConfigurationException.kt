package com.amazon.wellness.connectivity.configuration

/**
 * A generic exception that indicates that a config or externally provided item was not
 * in a valid state to be used.
 */
class IllegalConfigurationException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)
