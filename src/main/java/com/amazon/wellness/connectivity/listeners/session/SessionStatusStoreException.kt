/*
 * Unchecked exception with a message and an optional cause that defaults to null.
 */
package com.amazon.wellness.connectivity.listeners.session

class SessionStatusStoreException constructor(
    message: String?,
    cause: Throwable? = null
) : RuntimeException(message, cause)
