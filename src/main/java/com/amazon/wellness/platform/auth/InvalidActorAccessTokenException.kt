package com.amazon.wellness.platform.auth

/**
 * Thrown when an invalid actor access token is provided
 */
public class InvalidActorAccessTokenException(message: String, cause: Exception? = null) : IllegalStateException(message, cause)
