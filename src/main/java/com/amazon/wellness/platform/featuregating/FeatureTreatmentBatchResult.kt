/*
 * Represents the outcome of a batch treatment fetch as plain success, success with some expired
 * treatments, or failure, so each caller picks how strict to be. successOrThrow still returns
 * treatments when some have expired and throws only the stored error on Failure. unexpiredOrThrow
 * also throws when treatments have expired.
 */
package com.amazon.wellness.platform.featuregating

sealed class FeatureTreatmentBatchResult {
    abstract fun successOrThrow(): FeatureTreatmentBatchResponse
    open fun unexpiredOrThrow(): FeatureTreatmentBatchResponse = successOrThrow()

    data class Success(val response: FeatureTreatmentBatchResponse) : FeatureTreatmentBatchResult() {
        override fun successOrThrow(): FeatureTreatmentBatchResponse = response
    }

    data class SuccessWithProblems(val response: FeatureTreatmentBatchResponseWithExpiries) :
        FeatureTreatmentBatchResult() {
        /**
         * Drops the expiry details and keeps only source and treatments, so expired values stay
         * usable here.
         */
        override fun successOrThrow(): FeatureTreatmentBatchResponse =
            FeatureTreatmentBatchResponse(
                treatmentSource = response.treatmentSource,
                treatments = response.treatments
            )

        override fun unexpiredOrThrow(): FeatureTreatmentBatchResponse = throw
        FeatureGatingClientException.ExpiredTreatmentsException(
            "Expired treatments returned from FGS for features: " +
                    response.expiredFeatures
        )
    }

    class Failure(val error: FeatureGatingClientException) : FeatureTreatmentBatchResult() {
        override fun successOrThrow(): FeatureTreatmentBatchResponse = throw error
    }
}
