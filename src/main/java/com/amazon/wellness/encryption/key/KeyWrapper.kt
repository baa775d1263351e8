package com.amazon.wellness.encryption.key

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * A provider providing functionalities to wrap and unwrap symmetric keys. 
 * 
 * Note: Keys should generally be wrapped using asymmetric encryption-schemes while encrypting the data should done using symmetric encryption standards like AES.
 * Symmetric key algorithms like AES are much faster compared to asymmetric schemes like RSA. They require less computing power hence frees up CPU and 
 * preserves battery life. Due to this, asymmetric encryption or wrapping should only be used (as a general rule) to encrypt small data e.g. symmetric keys.
 * For either wrapping the key or encrypting the data, developers can use any available schema that is 
 * supported by Android Keystore.
 */
object KeyWrapper {

    private const val RSA_KEY_SIZE_IN_BITS = 2048
    private const val DEFAULT_RSA_KEY_WRAPPING_CIPHER = "RSA/ECB/OAEPPadding"
    private const val METRICS_SERVICE_NAME = "AxleEncryption.KeyWrapper"

    /**
     * OAEP here uses SHA-256 as the main digest and SHA-1 for MGF1. wrapKey and unwrapKey share
     * this spec, so a key wrapped with any other parameters will not unwrap.
     */
    private val wrapperSpec = OAEPParameterSpec(
        "SHA-256",
        "MGF1",
        MGF1ParameterSpec.SHA1,
        PSource.PSpecified.DEFAULT
    )

    /**
     * Wraps secret or symmetric key using a asymmetric key provided by the caller (or a default key generated here) in AndroidKeystore.
     *
     * @param context Application context
     * @param wrapperKeyAlias: Alias of the key which will be/is present in Android Key Store. This key will be used to wrap the symmetric key.
     * If this key is not already present in the Key Store, it would be generated using a default scheme.
     * @param secretKeyToWrap: Symmetric key which is to be wrapped
     * @param keyStore: Instance of the KeyStore to use.
     * @param metrics: Optional ServiceMetrics instance for testing
     *
     * @return The wrapped key, Base-64 encoded.
     * @throws KeyWrapException: If there is an error while wrapping the given key.
     */
    @Throws(KeyWrapException::class)
    fun wrapKey(
        context: Context,
        wrapperKeyAlias: String,
        secretKeyToWrap: SecretKey,
        keyStore: KeyStore,
        metrics: ServiceMetrics? = null
    ): String {
        // An injected ServiceMetrics replaces the one built from context, so tests can observe the
        // recorded events.
        val props = metrics ?: createServiceMetrics(context, METRICS_SERVICE_NAME)
        val metricsService = props.metrics
        val event = metricsService.createMetricEvent(props.serviceName, "wrapKey")
        val startTime = Date().time
        return try {
            val keyPair: KeyPair = try {
                // An existing alias is reused. Otherwise a new pair is generated and stored in the
                // keystore under that alias, so later unwrapKey calls with the same alias find it.
                if (keyStore.containsAlias(wrapperKeyAlias)) {
                    // Only the public half does the wrapping. If the entry is not a private key,
                    // the cast throws ClassCastException; this catch does not convert it, but the
                    // outer catch still records it.
                    val aliasKey = keyStore.getKey(wrapperKeyAlias, null) as PrivateKey
                    val aliasCert = keyStore.getCertificate(wrapperKeyAlias)
                    val aliasPublicKey = aliasCert.publicKey
                    KeyPair(aliasPublicKey, aliasKey)
                } else {
                    generateKeyPair(wrapperKeyAlias)
                }
            } catch (e: GeneralSecurityException) {
                throw KeyWrapException(
                    message = "Unable to fetch/generate a key-pair to execute wrapping.",
                    cause = e
                )
            }

            // The also block after this try runs only when wrapping returned a value, so success
            // is recorded once.
            try {
                val cipher = Cipher.getInstance(DEFAULT_RSA_KEY_WRAPPING_CIPHER)
                cipher.init(Cipher.WRAP_MODE, keyPair.public, wrapperSpec)
                val keyBytes = cipher.wrap(secretKeyToWrap)
                // Base64.DEFAULT output may contain line breaks. unwrapKey decodes with the same
                // flag.
                Base64.encodeToString(keyBytes, Base64.DEFAULT)
            } catch (e: GeneralSecurityException) {
                throw KeyWrapException(
                    message = "Error wrapping provided key",
                    cause = e
                )
            }.also {
                // Success!
                event.addCounter("SuccessRate", 1.0)
                event.addTimer("Time", Date().time - startTime)
                metricsService.recordMetric(event, null)
            }
        } catch (e: Throwable) {
            // Store the metric - mark failure
            val eventName = "Error.${e::class.java.simpleName}"
            // Every failure reaches this point, including the KeyWrapExceptions thrown above. A
            // KeyWrapException records SuccessRate 0, Error.KeyWrapException and
            // SuccessRate.Error.KeyWrapException, then is rethrown unchanged.
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(eventName, 1.0)
            event.addCounter("SuccessRate.$eventName", 1.0)
            event.addTimer("Time", Date().time - startTime)
            metricsService.recordMetric(event, null)
            throw e
        }
    }

    /**
     * Unwraps the given key using the alias provided by the caller.
     *
     * @param context Application context
     * @param wrapperKeyAlias: Alias of the key which is present in Android Key Store. This is be used to unwrap the target key
     * @param wrappedKeyString: Base-64 encoded wrapped key, which needs to be unwrapped
     * @param keyStore: Instance of the KeyStore to use.
     * @param metrics: Optional ServiceMetrics instance for testing
     *
     * @return The unwrapped key, handle with care.
     * @throws KeyWrapException: If there is an error while unwrapping the given key.
     */
    @Throws(KeyWrapException::class)
    fun unwrapKey(
        context: Context,
        wrapperKeyAlias: String,
        wrappedKeyString: String,
        keyStore: KeyStore,
        metrics: ServiceMetrics? = null
    ): SecretKey {
        val props = metrics ?: createServiceMetrics(context, METRICS_SERVICE_NAME)
        val metricsService = props.metrics
        val event = metricsService.createMetricEvent(props.serviceName, "unwrapKey")
        val startTime = Date().time
        return try {
            val wrapperPrivateKey: PrivateKey =
                try {
                    // Unlike wrapKey, a missing alias is never generated here. A missing or
                    // non-private entry fails.
                    if (keyStore.entryInstanceOf(
                            wrapperKeyAlias,
                            KeyStore.PrivateKeyEntry::class.java
                        )
                    ) {
                        keyStore.getKey(wrapperKeyAlias, null) as PrivateKey
                    } else {
                        throw KeyWrapException(message = "Wrapper key not present in key store or not of expected type")
                    }
                } catch (e: GeneralSecurityException) {
                    throw KeyWrapException(
                        message = "Unable to fetch the wrapper key from the key store",
                        cause = e
                    )
                }

            try {
                val cipher = Cipher.getInstance(DEFAULT_RSA_KEY_WRAPPING_CIPHER)
                // Cipher name and wrapperSpec must match those used in wrapKey.
                cipher.init(Cipher.UNWRAP_MODE, wrapperPrivateKey, wrapperSpec)
                // The unwrapped bytes are always labelled as an AES secret key, whatever algorithm
                // the wrapped key had.
                cipher.unwrap(
                    Base64.decode(wrappedKeyString, Base64.DEFAULT),
                    "AES",
                    Cipher.SECRET_KEY
                ) as SecretKey
            } catch (e: GeneralSecurityException) {
                throw KeyWrapException(
                    message = "Error unwrapping provided key",
                    cause = e
                )
            }.also {
                // Success!
                event.addCounter("SuccessRate", 1.0)
                event.addTimer("Time", Date().time - startTime)
                metricsService.recordMetric(event, null)
            }
        } catch (e: Throwable) {
            // Store the metric - mark failure
            val eventName = "Error.${e::class.java.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(eventName, 1.0)
            event.addCounter("SuccessRate.$eventName", 1.0)
            event.addTimer("Time", Date().time - startTime)
            metricsService.recordMetric(event, null)
            throw e
        }
    }

    /**
     * Generates the asymmetric key which is used for wrapping or unwrapping the given secret key.
     *
     * @param keyAlias: Alias of key.
     *
     * @return The key pair generated by the call.
     */
    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class
    )
    private fun generateKeyPair(keyAlias: String): KeyPair {
        val keyPairGenerator =
            KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")

        // Only the decrypt purpose is set. Wrapping uses the public key, and unwrapping with the
        // private key is a decrypt. The SHA-256 digest and OAEP padding must match wrapperSpec, or
        // initializing the unwrap cipher fails.
        keyPairGenerator.initialize(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(RSA_KEY_SIZE_IN_BITS)
                .setDigests("SHA-256")
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).build()
        )

        return keyPairGenerator.generateKeyPair()
    }

}
