/*
 * Has the same fields as the subs Feature but is a separate type.
 */
package com.amazon.wellness.features.types.axlevbcfeatures

/**
 * Data class, so equality compares all six fields, including null treatments.
 */
data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
