package com.amazon.wellness.connectivity.fitnessData

import com.google.common.io.BaseEncoding

/**
 * Object to marshall blob ids to/from their serialized String form.
 *
 * @property traceId Id of the trace used to produce the blob.
 * @property hexEncodedContinuationToken Hex-encoded continuation token used to request this blob
 */
internal data class BlobId(val traceId: String, val hexEncodedContinuationToken: String) {

    /**
     * Decoded lazily, so bad hex throws on first access rather than at parse time.
     */
    val continuationToken: ByteArray by lazy {
        // Uppercased first because base16() accepts only uppercase hex digits; "0a1f" becomes
        // "0A1F".
        BaseEncoding.base16().decode(hexEncodedContinuationToken.uppercase())
    }

    companion object {

        private const val DELIMITER = "+"

        /**
         * Produces a blob Id from its serialized form, or null if it doesn't have exactly two parts.
         */
        fun parseFromResponse(serialized: String): BlobId? {
            val idComponents = serialized.split(DELIMITER)
            // A token containing "+" yields more than two parts and is rejected; "t1+ab" gives
            // trace "t1", token "ab".
            val id = if (idComponents.count() == 2) {
                BlobId(
                    traceId = idComponents[0],
                    hexEncodedContinuationToken = idComponents[1]
                )
            } else {
                null
            }
            return id
        }

    }

    /**
     * Converts the object into its serialized form for use in requests.
     */
    public fun serializeForRequest(): String = "$traceId$DELIMITER$hexEncodedContinuationToken"

}
