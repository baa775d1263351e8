/*
 * IOException with an optional numeric code. getMetricsName appends that code, or "unknown" when
 * it is null, to a fixed metric prefix.
 */
package com.amazon.wellness.platform.auth

import java.io.IOException

class UpdatePinPreferenceException(
    message: String?,
    cause: Exception? = null,
    val code: Int? = null
) : IOException(message, cause) {
    fun getMetricsName(): String {
        return "MAP_UPDATE_PIN_PREFERENCE_ANDROID_ERROR-${code ?: "unknown"}"
    }
}
