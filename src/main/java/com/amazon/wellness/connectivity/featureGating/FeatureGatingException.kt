package com.amazon.wellness.connectivity.featureGating

/**
 * Base for all exceptions for this api
 */
sealed class FeatureGatingException(
    message:String?,
    cause: Throwable? = null
):RuntimeException(
    message,
    cause
) {
    /**
     * Thrown when a treatment result is invalid.
     */
    class InvalidTreatmentResult(
        message:String?,
        cause:Throwable? = null
    ): FeatureGatingException(message,cause)
}
