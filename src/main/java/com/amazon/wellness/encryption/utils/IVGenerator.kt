package com.amazon.wellness.encryption.utils

import java.security.SecureRandom

object IVGenerator {

    /**
     * Returns an array of random bytes that can be used as initialization-vector for block ciphers.
     * Default length for IV is 12.
     *
     * @return bytearray qualifying as an initialization vector for block-ciphers
    */
    fun generateInitializationVector(): ByteArray {
        // 12 bytes (96 bits) is the standard GCM IV length. Each encryption needs a fresh IV,
        // because reusing one with the same key breaks GCM.
        val initializationVector = ByteArray(12)
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(initializationVector) //Generate random for IV
        return initializationVector
    }

}
