/*
 * Derives 256-bit keys from a password and hex salt with PBKDF2, and decrypts AES-CBC data with a
 * hex key and IV. createKey returns the key as 64 hex characters, the form decrypt checks for.
 * decrypt validates the lengths, gets an initialised cipher from getCipherInstance and returns a
 * new direct buffer with the plaintext.
 */
package com.amazon.wellness.jack.encryption

import java.io.UnsupportedEncodingException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.ShortBufferException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Contains the logic to perform AES 256 decryption and key derivation.
 */
object AES256 {
    private const val CipherAlgorithm = "AES/CBC/PKCS5Padding"
    private const val KeyGenerationAlgo = "PBKDF2WithHmacSHA1"
    private const val KeyLength = 256
    private const val Pbkdf2Iterations = 10000

    /**
     * Decrypts the input [encryptedData] provided using the input [aes] and [iv] values.
     */
    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        InvalidAlgorithmParameterException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class,
        UnsupportedEncodingException::class,
        IllegalStateException::class,
        ShortBufferException::class
    )
    fun decrypt(encryptedData: ByteBuffer, aes: String, iv: String): ByteBuffer {
        // A 64-character hex key parses to 32 bytes. Only the length is checked here, so a non-hex
        // character fails later in getCipherInstance with a NumberFormatException.
        if (aes.length != 64) {
            throw InvalidKeyException("key should be 64 char long hex string")
        }
        if (iv.length != 32) {
            throw InvalidKeyException("iv should be 32 char long hex string")
        }
        val cipher = getCipherInstance(aes, iv)
        // For decryption this is an upper bound, because removing the padding can leave fewer
        // plaintext bytes.
        val upperBound = cipher.getOutputSize(encryptedData.remaining())
        val buf = ByteBuffer.allocateDirect(upperBound)
        // Reads encryptedData from its position to its limit, and moves buf's position past the
        // bytes written.
        cipher.doFinal(encryptedData, buf)
        (buf as Buffer).flip()
        // After the flip the buffer reads from 0 to the real plaintext length. For example, 32
        // ciphertext bytes may yield 20 plaintext bytes in a buffer of capacity 32.
        return buf
    }

    /**
     * Creates the encryption/decryption key for the given [password] and [salt] source.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun createKey(password: String, salt: String): String {
        val chars = password.toCharArray()

        // Each pair of hex characters in salt becomes one byte, so "0aff" gives 0x0A and 0xFF.
        val bytes = salt.chunked(2)
            .map { it.uppercase().toInt(16).toByte() }
            .toByteArray()

        val spec = PBEKeySpec(chars, bytes, Pbkdf2Iterations, KeyLength)
        val secretKeyFactory = SecretKeyFactory.getInstance(KeyGenerationAlgo)
        val key = secretKeyFactory.generateSecret(spec)
        // The 32-byte key becomes 64 lowercase hex characters, which is the key length decrypt
        // requires.
        return key.encoded.toHex()
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    private fun getCipherInstance(aes: String, iv: String): Cipher {
        val aesKeyBytes = aes.chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val key = SecretKeySpec(aesKeyBytes, "AES")

        // 32 hex characters give the 16-byte IV that AES-CBC requires.
        val ivBytes = iv.chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        val algorithmParameterSpec = IvParameterSpec(ivBytes)

        val cipher = Cipher.getInstance(CipherAlgorithm)
        cipher.init(Cipher.DECRYPT_MODE, key, algorithmParameterSpec)
        return cipher
    }
}
