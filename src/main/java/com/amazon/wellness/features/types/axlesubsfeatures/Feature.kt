/*
 * Describes one feature entry as nullable strings plus two required refresh flags.
 */
package com.amazon.wellness.features.types.axlesubsfeatures

/**
 * Only includeAsArcusAttribute has a default, so callers may leave it out.
 */
data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
