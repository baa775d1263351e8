package com.amazon.wellness.encryption.key

import javax.crypto.SecretKey

/** Result of a secret key retrieval operation. */
sealed class KeyRetrievalResult {
    /**
     * Successfully retrieved the secret key.
     *
     * @property key The retrieved secret key.
     */
    data class Success(val key: SecretKey) : KeyRetrievalResult()

    /**
     * Failed to retrieve the secret key.
     *
     * @property reason The specific reason for the failure.
     * @property throwable Optional throwable that caused the failure.
     */
    data class Failure(val reason: FailureReason, val throwable: Throwable? = null) :
        KeyRetrievalResult()

    /**
     * Reasons why a key retrieval operation might fail.
     *
     * @property msg Human-readable error message describing the failure.
     */
    enum class FailureReason(val msg: String) {
        /** Key generation is unsuccessful */
        KEY_GENERATION_FAILED("Failed to generate key"),
        /** Persisting the wrapped key fails */
        KEY_PERSISTENCE_FAILED("Failed to persist key in shared preferences"),
        /** Key wrapping fails */
        KEY_WRAPPING_FAILED("Unable to wrap key"),
        /** Key unwrapping fails */
        KEY_UNWRAPPING_FAILED("Unable to unwrap key"),
        /** The key is not found */
        KEY_NOT_FOUND("Key not found in keystore");
    }
}
