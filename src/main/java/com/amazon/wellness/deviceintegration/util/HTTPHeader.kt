package com.amazon.wellness.deviceintegration.util

/**
 * HTTP header names.
 */
enum class HTTPHeader(val value: String) {
    /**
     * The value is the lowercase header name sent on the wire.
     */
    Map("map")
}
