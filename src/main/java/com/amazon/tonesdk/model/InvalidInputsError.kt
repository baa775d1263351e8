package com.amazon.tonesdk.model

/**
 * Exception raised when [Session] input is invalid e.g. invalid audio format.
 */
class InvalidInputsError(message: String) : RuntimeException(message)
