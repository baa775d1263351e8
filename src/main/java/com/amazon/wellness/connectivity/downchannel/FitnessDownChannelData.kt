package com.amazon.wellness.connectivity.downchannel

import com.amazon.alexa.accessory.protocol.Fitness
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Container for Fitness data as provided by a device (via the Down Channel).
 */
data class FitnessDownChannelData(
    val format: Fitness.FitnessDataFormat,
    val payload: ByteArray,
    val continuationToken: ByteArray?
) {
    /**
     * @return a SHA-256 digest of the [payload], or null if the payload is empty or the digest is unavailable.
     */
    fun sha256(): ByteArray? =
        if (payload.isEmpty()) null else try {
            // A new digest instance per call, so reset is redundant but harmless and calls are not
            // shared.
            MessageDigest.getInstance("SHA-256").apply {
                reset()
            }.digest(payload)
        } catch (ignored: NoSuchAlgorithmException) {
            // SHA-256 is a required JCA algorithm, so in practice only an empty payload yields
            // null.
            null
        }
}
