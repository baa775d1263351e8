package com.amazon.wellness.connectivity.downchannel.storage

import com.google.common.io.BaseEncoding

/**
 * DownChannelPayload contains the data of a sync tagged with its format, so that it can be
 * deserialized into the correct downstream contract. There are three payload formats supported
 * * JsonResponse
 * * GraphQLResponse
 * * ConnectedDeviceRcdBase64 -> bytes are encoded in base 64
 */
sealed class DownChannelPayload(
    open val data: String?,
) {
    /**
     * Data in string format holding a GraphQL response
     */
    data class GraphQLResponse(
        override val data: String?,
    ) : DownChannelPayload(data = data)

    /**
     * Bytes base64 encoded
     */
    data class ConnectedDeviceRcdBase64(override val data: String?) : DownChannelPayload(data = data) {
        /**
         * Convert base64 encoded data to bytes
         */
        val rawData: ByteArray by lazy {
            // Decoded only on first access; a null or malformed string makes this throw at that
            // point, not at construction.
            BaseEncoding.base64().decode(data)
        }
    }

    /**
     * Data in JSON string format
     */
    data class JsonResponse(
        override val data: String?,
    ) : DownChannelPayload(data = data)
}
