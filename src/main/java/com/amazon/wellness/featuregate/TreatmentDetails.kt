package com.amazon.wellness.featuregate

import java.util.Date

/**
 * Details about a feature extracted out for internal processing.
 */
data class TreatmentDetails(
  val treatment: String,
  val updatedTime: Date
)
