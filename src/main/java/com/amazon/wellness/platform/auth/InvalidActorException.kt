package com.amazon.wellness.platform.auth

/**
 * Thrown when an invalid actor is provided.
 */
public class InvalidActorException(message: String, cause: Exception? = null) : IllegalStateException(message, cause)
