package com.amazon.tonesdk.model

/**
 * Exception raised when a [Session] operation fails; the original exception is kept as the cause.
 */
class InternalError(message: String, cause: Throwable) : RuntimeException(message, cause)
