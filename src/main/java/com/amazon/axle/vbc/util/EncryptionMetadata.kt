/*
 * Carries what decryption needs: wrapped key, IV, algorithms, tag bits.
 */
package com.amazon.axle.vbc.util

data class EncryptionMetadata(val key: String, val iv: String, val keyWrappingAlgorithm: String,
                              val contentEncryptionAlgorithm: String, val tagLength: Int)
