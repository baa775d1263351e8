package com.amazon.wellness.platform.auth

/**
 * Thrown when generating an LWA access token fails
 */
public class LwaTokenGenerationException(message: String, cause: Exception? = null) : RuntimeException(message, cause)
