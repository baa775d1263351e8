package com.amazon.wellness.features.types.axlehomepagefeatures

/**
 * The fields match the fitness Feature but this is a separate type, so values need explicit
 * conversion between them.
 */
data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
