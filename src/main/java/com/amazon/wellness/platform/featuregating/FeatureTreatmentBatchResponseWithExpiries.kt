/*
 * Adds a set of requests marked as expired to a source and a treatments map.
 */
package com.amazon.wellness.platform.featuregating

data class FeatureTreatmentBatchResponseWithExpiries(val treatmentSource: TreatmentSource, val treatments: Map<String, String>, val expiredFeatures: Set<FeatureTreatmentRequest>)
