/*
 * Defines a sealed `RuntimeException` family for the ingestion handler; `InvalidSubscriber` is
 * thrown when one subscriptionId is registered with two different subscriber tags.
 */
package com.amazon.wellness.connectivity.downchannel

sealed class HttpDownChannelFitnessDataHandlerError(
    message: String?,
    cause: Throwable? = null
) : RuntimeException(message, cause) {
    class InvalidSubscriber(
        message: String?,
        cause: Throwable? = null
    ) : HttpDownChannelFitnessDataHandlerError(message, cause)
}
