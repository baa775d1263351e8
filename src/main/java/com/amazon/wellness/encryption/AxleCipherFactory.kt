package com.amazon.wellness.encryption

import android.content.Context
import com.amazon.wellness.encryption.key.EncryptionKeyManager
import com.amazon.wellness.encryption.key.KeyRetrievalResult
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Creates encryption and decryption [Cipher]s.
 *
 * @param context The [Context] for the application.
 * @param keyStore [KeyStore] used to store encryption keys.
 * @param metrics [ServiceMetrics] to emit metrics.
 */
internal class AxleCipherFactory(
    private val context: Context,
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) },
    private val metrics: ServiceMetrics = createServiceMetrics(context, METRICS_SERVICE_NAME)
) {
    /**
     * Creates a [Cipher] (AES/GCM/NoPadding by default) to be used for encryption.
     *
     * @param keyAlias String used to extract an encryption key from [keyStore].
     * @param iv ByteArray of initialization vector used to initialize the [Cipher].
     * @param algorithm encryption/decryption scheme to be provided by the cipher.
     *
     * @throws AxleEncryptionError if obtaining secret key fails or [Cipher] initialization fails
     */
    @Throws(AxleEncryptionError::class)
    fun createEncryptionCipher(
        keyAlias: String,
        iv: ByteArray,
        algorithm: String = "AES/GCM/NoPadding"
    ): Cipher = metrics.decorate(ENCRYPTION_METRIC_NAME) {
        // Encryption calls getOrCreateSecretKey while decryption calls getSecretKey, since a newly
        // made key could never open data sealed earlier.
        val keyRetrievalResult = EncryptionKeyManager.getOrCreateSecretKey(context, keyAlias, keyStore, metrics)

        // A key failure is rethrown with its reason message and cause, so no cipher is built
        // without a key.
        val secretKey = when (keyRetrievalResult) {
            is KeyRetrievalResult.Success -> keyRetrievalResult.key
            is KeyRetrievalResult.Failure -> throw AxleEncryptionError(keyRetrievalResult.reason.msg, keyRetrievalResult.throwable)
        }

        // Only GeneralSecurityException is wrapped, which covers unknown algorithms and rejected
        // keys or GCM parameters; other exceptions pass through.
        try {
            getAesGCMCipherForMode(algorithm, Cipher.ENCRYPT_MODE, secretKey, iv)
        } catch (ex: GeneralSecurityException) {
            throw AxleEncryptionError("Failed to initialize encryption cipher.", ex)
        }
    }

    /**
     * Creates a [Cipher] (AES/GCM/NoPadding by default) to be used for decryption.
     *
     * @param keyAlias String used to extract a decryption key from [keyStore].
     * @param iv ByteArray of initialization vector used to initialize the [Cipher].
     * @param algorithm encryption/decryption scheme to be provided by the cipher.
     *
     * @throws AxleDecryptionError if obtaining secret key fails or [Cipher] initialization fails
     */
    @Throws(AxleDecryptionError::class)
    fun createDecryptionCipher(
        keyAlias: String,
        iv: ByteArray,
        algorithm: String = "AES/GCM/NoPadding"
    ): Cipher = metrics.decorate(DECRYPTION_METRIC_NAME) {
        val keyRetrievalResult = EncryptionKeyManager.getSecretKey(context, keyAlias, keyStore, metrics)

        val secretKey = when (keyRetrievalResult) {
            is KeyRetrievalResult.Success -> keyRetrievalResult.key
            is KeyRetrievalResult.Failure -> throw AxleDecryptionError(keyRetrievalResult.reason.msg, keyRetrievalResult.throwable)
        }

        // The IV must equal the one used to encrypt; a wrong IV or bad tag fails later at doFinal,
        // not here.
        try {
            getAesGCMCipherForMode(algorithm, Cipher.DECRYPT_MODE, secretKey, iv)
        } catch (ex: GeneralSecurityException) {
            throw AxleDecryptionError("Failed to initialize decryption cipher.", ex)
        }
    }

    /**
     * Get [Cipher] for [algorithm], using a 128-bit GCM tag.
     *
     * Cipher initialized with [secretKey], [iv] and [mode]
     */
    private fun getAesGCMCipherForMode(
        algorithm: String,
        mode: Int,
        secretKey: SecretKey,
        iv: ByteArray
    ): Cipher {
        // Both modes use a 128-bit tag: encryption appends 16 bytes and decryption expects them.
        // GCM parameters are passed whatever the algorithm, so it must accept them.
        return Cipher.getInstance(algorithm).apply {
            init(
                mode,
                secretKey,
                GCMParameterSpec(128, iv)
            )
        }
    }

    companion object {
        /**
         * Metric names below match the methods they time.
         */
        private const val METRICS_SERVICE_NAME = "AxleCipherFactory"
        private const val ENCRYPTION_METRIC_NAME = "createEncryptionCipher"
        private const val DECRYPTION_METRIC_NAME = "createDecryptionCipher"
    }
}
