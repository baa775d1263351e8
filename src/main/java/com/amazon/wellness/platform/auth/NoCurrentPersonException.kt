package com.amazon.wellness.platform.auth

/**
 * Thrown when there is no current person.
 */
public class NoCurrentPersonException(
	message: String,
	cause: Exception? = null,
) : IllegalStateException(message, cause)
