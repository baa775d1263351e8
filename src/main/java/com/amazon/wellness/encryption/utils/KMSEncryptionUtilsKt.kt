package com.amazon.wellness.encryption.utils

/**
 * Converts the S3 Object metadata into Encryption Metadata class
 *
 * @param userMetadata Map of key-value pair of S3 object user metadata
 *
 * @return EncryptionMetadata which will be used for decryption
 */
fun encryptionMetadataFromS3ObjectMetadata(userMetadata: Map<String, String>): EncryptionMetadata {
    // If any required entry is missing, !! throws NullPointerException. A non-numeric tag length
    // throws NumberFormatException.
    val encryptedKey = userMetadata[KMSEncryptionUtils.METADATA_KEY]!!
    val encodedIV = userMetadata[KMSEncryptionUtils.METADATA_IV]!!
    // This is not read from the map; it is always set to the constant.
    val keyWrappingAlgorithm = KMSEncryptionUtils.METADATA_KEY_WRAP_ALGO
    val algorithm = userMetadata[KMSEncryptionUtils.METADATA_ALGO]!!
    val tagLength =
        userMetadata[KMSEncryptionUtils.METADATA_TAG_LEN]!!.toInt()
    return EncryptionMetadata(
        encryptedKey,
        encodedIV,
        keyWrappingAlgorithm,
        algorithm,
        tagLength
    )
}
