/*
 * Exception for network failures: an IllegalStateException with an optional cause.
 */
package com.amazon.wellness.platform.network

class NetworkException(message: String, cause: Exception? = null): IllegalStateException(message, cause)
