/*
 * Defines a closed set of errors for the feature gating client, and each case carries a message, a
 * cause or a status code as it needs. Callers can ask whether an error is worth retrying and can
 * get a readable description built from that error's own fields.
 */
package com.amazon.wellness.platform.featuregating

sealed class FeatureGatingClientException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause) {
    class ServiceError(message: String?, val statusCode: Int? = null) :
        FeatureGatingClientException(message)

    // Client can retry when they receive these error codes.
    class RetryableServiceError(message: String?, val statusCode: Int) :
        FeatureGatingClientException(message)

    class AccessTokenRetrievalError(cause: Throwable?) :
        FeatureGatingClientException(cause = cause)

    class JsonSerializationException(message: String?, cause: Throwable?) :
        FeatureGatingClientException(message, cause)

    /**
     * Overrides message directly, so description() returns this value as it is, and that value may
     * be null.
     */
    class ExpiredTreatmentsException(override val message: String?) :
        FeatureGatingClientException(message)

    class AbsentFromManifestException(message: String?) :
        FeatureGatingClientException(message)

    class ServiceOpaqueContextRetrievalException(message: String?, cause: Throwable?) :
        FeatureGatingClientException(message, cause)

    /**
     * Only retryable service errors and expired treatments count; every other subtype returns
     * false.
     */
    fun isRetryable(): Boolean {
        return this is RetryableServiceError || this is ExpiredTreatmentsException
    }

    /**
     * The when is used as an expression over a sealed class, so it must cover every subtype, and a
     * new subtype will not compile until it gets a branch here. The access token, serialization
     * and opaque context cases report their cause's message, which reads as null when there is no
     * cause.
     */
    fun description(): String? {
        return when (this) {
            is ServiceError -> "Feature Gating Service invocation failure. Cause ${message} StatusCode: $statusCode"
            is RetryableServiceError -> """
                Feature Gating Service invocation failure. Client can retry. 
                Details: $message, StatusCode: $statusCode 
            """.trimIndent()
            is AccessTokenRetrievalError -> "Unable to retrieve access token. Cause: ${cause?.message}"
            is JsonSerializationException -> "JSON Serialization/Deserialization Error. Details: ${cause?.message}"
            is ExpiredTreatmentsException -> message
            is AbsentFromManifestException -> "$message Have you added them to your manifest? If so, have you rebuilt?"
            is ServiceOpaqueContextRetrievalException -> "Unable to retrieve service opaque context. Cause: ${cause?.message}"
        }
    }
}
