/*
 * Holds the Base64 wrapped key and IV, the algorithm names and the GCM tag length.
 */
package com.amazon.wellness.vision.utils

data class EncryptionMetadata(
    val key: String?,
    val iv: String?,

    val keyWrappingAlgorithm: String?,
    val contentEncryptionAlgorithm: String?,
    val tagLength: Int,
)
