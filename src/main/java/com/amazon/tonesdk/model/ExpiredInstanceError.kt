package com.amazon.tonesdk.model

/**
 * Exception raised when [Session] instance expires.
 */
class ExpiredInstanceError(message: String) : RuntimeException(message)
