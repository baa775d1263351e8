package com.amazon.wellness.connectivity.utility

/**
 * Thrown when the accessory does not answer a request, or stops sending a response, in time.
 *
 * @param methodName the provider call that timed out, e.g. "FitnessDataProvider.readAllData"
 */
class AccessoryTimeoutException(
    val methodName: String,
    message: String,
    cause: Throwable? = null,
) : Exception("$methodName: $message", cause)
