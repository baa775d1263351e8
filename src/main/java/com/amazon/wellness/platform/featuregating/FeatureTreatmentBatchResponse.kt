/*
 * Pairs a treatment source with treatments held as a string-to-string map.
 */
package com.amazon.wellness.platform.featuregating

data class FeatureTreatmentBatchResponse(
    val treatmentSource : TreatmentSource,
    val treatments : Map<String, String>
)
