/*
 * Signals a failed actor enrollment; metricsName reads MAP_ENROLL_ANDROID_ERROR- followed by the
 * code, or unknown when there is no code.
 */
package com.amazon.wellness.platform.auth

import java.io.IOException

/**
 * Thrown when enrolling an actor fails
 */
public class EnrollActorException(message: String, cause: Exception? = null, public val code: Int? = null) : IOException(message, cause) {
    val metricsName get() = "MAP_ENROLL_ANDROID_ERROR-${code ?: "unknown"}"
}
