package com.amazon.wellness.platform.auth

/**
 * Thrown when a person id does not have the expected format
 */
public class InvalidPersonIdFormat(message: String, cause: Exception? = null) : IllegalStateException(message, cause)
