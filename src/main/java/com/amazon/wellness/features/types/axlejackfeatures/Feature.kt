/*
 * Describes one feature's treatments and refresh flags as an immutable value with structural
 * equality.
 */
package com.amazon.wellness.features.types.axlejackfeatures

data class Feature(
  val defaultTreatment: String?,
  val feature: String?,
  val includeAsArcusAttribute: Boolean? = null,
  val preRolloverTreatment: String?,
  val refreshOnDeviceSync: Boolean,
  val refreshOnHomePageLoad: Boolean
)
