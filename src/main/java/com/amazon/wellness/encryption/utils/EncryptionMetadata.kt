/*
 * Carries the Base64 wrapped data key, the Base64 IV, the algorithm names and the tag length.
 */
package com.amazon.wellness.encryption.utils

data class EncryptionMetadata(
    val key: String,
    val iv: String,
    val keyWrappingAlgorithm: String,
    val contentEncryptionAlgorithm: String,
    val tagLength: Int
)
