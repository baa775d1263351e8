package com.amazon.wellness.connectivity.datacollection

import org.json.JSONException

/**
 * Turns a [Request] into a byte array for upload endpoints.
 */
interface RequestSerializer<T : Request> {
    /**
     * Serialize a request to bytes
     */
    @Throws(JSONException::class)
    fun serialize(request: T): ByteArray

    /**
     * Return a media type compatible with the output of this serializer, as it would appear
     * in an HTTP header.
     *
     * @return a media type like "application/json; charset=UTF-8"
     */
    fun contentType(): String
}
