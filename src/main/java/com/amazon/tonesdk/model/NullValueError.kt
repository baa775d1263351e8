package com.amazon.tonesdk.model

/**
 * Exception raised parameter(s) does not have the expected types or does not exist.
 */
class NullValueError(message: String): RuntimeException(message)
