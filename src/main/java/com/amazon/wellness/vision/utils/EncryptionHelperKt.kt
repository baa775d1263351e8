/*
 * Rebuilds an EncryptionMetadata from an S3 object's user-metadata map, so that the stored key,
 * IV, algorithm and tag length can drive decryption.
 */
@file:JvmName("EncryptionHelperKt")

package com.amazon.wellness.vision.utils

import com.amazon.wellness.vision.utils.EncryptionHelper.METADATA_ALGO
import com.amazon.wellness.vision.utils.EncryptionHelper.METADATA_IV
import com.amazon.wellness.vision.utils.EncryptionHelper.METADATA_KEY
import com.amazon.wellness.vision.utils.EncryptionHelper.METADATA_KEY_WRAP_ALGO
import com.amazon.wellness.vision.utils.EncryptionHelper.METADATA_TAG_LEN

fun encryptionMetadataFromS3ObjectMetadata(userMetadata: Map<String, String>): EncryptionMetadata {
    // Each required entry is unwrapped with !!, so a missing key, iv, cek-alg or tag-len entry
    // throws NullPointerException.
    val key = userMetadata[METADATA_KEY]!!
    val iv = userMetadata[METADATA_IV]!!
    // Always the kms constant; no map entry is read for the wrapping algorithm.
    val keyWrappingAlgorithm = METADATA_KEY_WRAP_ALGO
    val contentEncryptionAlgorithm = userMetadata[METADATA_ALGO]!!
    val tagLength = userMetadata[METADATA_TAG_LEN]!!
    // parseInt throws NumberFormatException if tag-len is not a decimal integer; for example,
    // "128" gives 128.
    return  EncryptionMetadata(key, iv, keyWrappingAlgorithm, contentEncryptionAlgorithm, Integer.parseInt(tagLength))
}
