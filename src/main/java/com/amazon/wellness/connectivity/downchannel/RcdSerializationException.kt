/*
 * An unchecked exception whose constructor requires both a message and a cause.
 */
package com.amazon.wellness.connectivity.downchannel

internal class RcdSerializationException(message: String, cause: Throwable) :
    RuntimeException(message, cause)
