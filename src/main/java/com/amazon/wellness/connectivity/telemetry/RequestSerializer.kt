package com.amazon.wellness.connectivity.telemetry

import java.util.Calendar

import okhttp3.HttpUrl

/**
 * Factory to create Request.httpUrl
 */
interface RequestSerializer<T : Request> {

    /**
     * Creates and returns the PUT http url of this request
     */
    fun httpUrl(
        request: T,
        endpoint: String,
        utcCalendar: Calendar
    ): HttpUrl

    /**
     * Creates and returns the serialized request body
     */
    fun serialize(request: T): ByteArray

    /**
     * Returns the contentType expected in the headers with this request
     */
    fun contentType(): String
}
