package com.amazon.wellness.deviceintegration.util

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * HTTP media types of request bodies.
 */
enum class HTTPMediaType(val value: MediaType) {
    /**
     * JSON encoded as UTF-8.
     */
    JsonUtf8("application/json; charset=utf-8".toMediaType())
}
