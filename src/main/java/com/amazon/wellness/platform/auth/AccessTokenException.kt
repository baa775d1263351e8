package com.amazon.wellness.platform.auth

import java.io.IOException

/**
 * Thrown when retrieving an access token fails.
 * A [code] may be present if there was a MAP Error while retrieving the access token
 */
public class AccessTokenException(message: String, cause: Exception? = null, public val code: Int? = null) :
    IOException(message, cause) {
    /**
     * Metric name carries the MAP error code, or "unknown" when no code was given, e.g. code 3
     * gives "MAP_ANDROID_ERROR-3".
     */
    val metricsName get() = "MAP_ANDROID_ERROR-${code ?: "unknown"}"
}
