package com.amazon.wellness.encryption.key

import android.content.Context
import android.security.keystore.KeyProperties
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.publishMetric
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** Manages encryption key retrieval and creation using secure storage and metrics tracking. */
internal object EncryptionKeyManager {
    /**
     * Name of the [SharedPreferences] file used for persisting encryption keys. All the wrapped
     * keys are stored on shared preferences with the key being alias used when calling either
     * [getOrCreateSecretKey] or [getSecretKey].
     */
    const val AXLE_CRYPTO_SHARED_PREFERENCES_NAME = "com.amazon.wellness.crypto"

    private const val METRICS_SERVICE_NAME = "AxleEncryption.EncryptionKeyManager"
    private const val KEY_RETRIEVAL_METRIC = "encryptionKeyRetrieval"
    private const val KEY_CREATION_METRIC = "encryptionKeyCreation"

    /** Cache of unwrapped secret keys in memory so each key is only unwrapped once. */
    private val keyCache = ConcurrentHashMap<String, SecretKey>()

    /**
     * Retrieves an existing secret key or creates a new one using the provided alias and KeyStore.
     *
     * @param context The application context.
     * @param alias The alias for the secret key.
     * @param keyStore The [KeyStore] instance containing the key.
     * @param serviceMetrics Optional metrics configuration.
     * @return [KeyRetrievalResult.Success] with the key or [KeyRetrievalResult.Failure] with error
     *   details
     */
    @Synchronized
    fun getOrCreateSecretKey(
        context: Context,
        alias: String,
        keyStore: KeyStore,
        serviceMetrics: ServiceMetrics? = null,
    ): KeyRetrievalResult {
        // Metrics are created per call when none are supplied.
        val service = serviceMetrics ?: createServiceMetrics(context, METRICS_SERVICE_NAME)
        return service.publishMetric("getOrCreateSecretKey") {
            try {
                retrieveAndUnwrapKey(context, alias, keyStore, this)?.let {
                    // This non-local return leaves the whole function, so a found key skips the
                    // publishMetric result path and is returned directly; creation runs only when
                    // nothing is stored under the alias.
                    return KeyRetrievalResult.Success(it)
                }
                createAndPersistKey(context, alias, keyStore, this)
            } catch (exception: KeyWrapException) {
                KeyRetrievalResult.Failure(
                    KeyRetrievalResult.FailureReason.KEY_UNWRAPPING_FAILED,
                    exception,
                )
            }
        }
    }

    /**
     * Retrieves a secret key without creating a new one if it doesn't exist.
     *
     * @param context The application context.
     * @param alias The alias for the secret key.
     * @param keyStore The [KeyStore] instance containing the key.
     * @param serviceMetrics Optional metrics configuration.
     * @return [KeyRetrievalResult.Success] with the key or [KeyRetrievalResult.Failure] with error
     *   details
     */
    fun getSecretKey(
        context: Context,
        alias: String,
        keyStore: KeyStore,
        serviceMetrics: ServiceMetrics? = null,
    ): KeyRetrievalResult {
        val metrics = serviceMetrics ?: createServiceMetrics(context, METRICS_SERVICE_NAME)
        return metrics.publishMetric("getSecretKey") {
            try {
                // Unlike getOrCreateSecretKey, this is not synchronized; it only reads, and a
                // missing key maps to KEY_NOT_FOUND.
                retrieveAndUnwrapKey(context, alias, keyStore, this)?.let {
                    KeyRetrievalResult.Success(it)
                } ?: KeyRetrievalResult.Failure(KeyRetrievalResult.FailureReason.KEY_NOT_FOUND)
            } catch (exception: KeyWrapException) {
                KeyRetrievalResult.Failure(
                    KeyRetrievalResult.FailureReason.KEY_UNWRAPPING_FAILED,
                    exception,
                )
            }
        }
    }

    /**
     * Returns null when no wrapped key is stored under the alias; unwrap failures propagate as
     * KeyWrapException.
     */
    @Throws(KeyWrapException::class)
    private fun retrieveAndUnwrapKey(
        context: Context,
        keyAlias: String,
        keyStore: KeyStore,
        serviceMetrics: ServiceMetrics,
    ): SecretKey? =
        serviceMetrics.publishMetric("retrieveAndUnwrapKey") {
            // A cached key is returned without reading preferences or unwrapping, so the retrieval
            // metric is recorded only on a cache miss.
            if (keyCache.containsKey(keyAlias)) {
                keyCache[keyAlias]
            } else {
                KEY_RETRIEVAL_METRIC.publishMetric(serviceMetrics) {
                    val savedEncryptedKeyString =
                        context
                            .getSharedPreferences(AXLE_CRYPTO_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                            .getString(keyAlias, null)

                    // A missing preference entry yields null, which callers treat as "not found"
                    // rather than as an error.
                    if (savedEncryptedKeyString != null) {
                        // The key is cached only after a successful unwrap; if unwrapKey throws
                        // KeyWrapException, nothing is cached and the exception reaches the
                        // caller's catch.
                        KeyWrapper.unwrapKey(context, keyAlias, savedEncryptedKeyString, keyStore)
                            .also { keyCache[keyAlias] = it }
                    } else {
                        null
                    }
                }
            }
        }

    /**
     * Generates a 256-bit AES key, wraps it, stores the wrapped form under the alias, then caches
     * the plain key. Each step that fails returns its own FailureReason and leaves the cache
     * unchanged.
     */
    private fun createAndPersistKey(
        context: Context,
        alias: String,
        keyStore: KeyStore,
        serviceMetrics: ServiceMetrics,
    ): KeyRetrievalResult =
        KEY_CREATION_METRIC.publishMetric(serviceMetrics) {
            // generating key
            val key: SecretKey =
                try {
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES)
                        .apply { init(256, SecureRandom()) }
                        .generateKey()
                } catch (exception: GeneralSecurityException) {
                    return KeyRetrievalResult.Failure(
                        KeyRetrievalResult.FailureReason.KEY_GENERATION_FAILED,
                        exception,
                    )
                }

            // wrap the newly generated key before persisting it
            val wrappedKey: String =
                try {
                    // The keystore entry under this alias wraps the generated key, so the same
                    // alias and keyStore must be used to unwrap it later.
                    KeyWrapper.wrapKey(context, alias, key, keyStore)
                } catch (exception: KeyWrapException) {
                    return KeyRetrievalResult.Failure(
                        KeyRetrievalResult.FailureReason.KEY_WRAPPING_FAILED,
                        exception,
                    )
                }

            val editor =
                context
                    .getSharedPreferences(AXLE_CRYPTO_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
            editor.putString(alias, wrappedKey)
            // commit() is used instead of apply() so the write result is known before the key is
            // handed out; a key that failed to persist would be lost on restart while data
            // encrypted with it remains.
            val shouldStoreKeyResult = editor.commit()
            if (!shouldStoreKeyResult) {
                return KeyRetrievalResult.Failure(
                    KeyRetrievalResult.FailureReason.KEY_PERSISTENCE_FAILED
                )
            }
            // Caching happens only after the wrapped key is stored, so the cache never holds a key
            // with no persisted counterpart.
            keyCache[alias] = key
            KeyRetrievalResult.Success(key)
        }
}
