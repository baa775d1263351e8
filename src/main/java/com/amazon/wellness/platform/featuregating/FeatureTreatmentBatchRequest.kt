/*
 * Groups several feature treatment requests to send as one batch.
 */
package com.amazon.wellness.platform.featuregating

data class FeatureTreatmentBatchRequest(
    val features: List<FeatureTreatmentRequest>
)
