package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.TreatmentSource

/**
 * Treatment value and source for a single feature
 * @param treatmentValue Treatment value for the feature returned by [TreatmentSource]
 * @param treatmentSource Treatment source for the fetch
 */
internal data class TreatmentFetchResult(
  val treatmentValue: String,
  val treatmentSource: TreatmentSource
)
