package com.amazon.axle.vbc.util

/**
 * AES key and IV of a set of encrypted assets, both as hex strings (64 and 32 characters).
 */
data class EncryptionKeys(val aes: String, val iv: String)
