/*
 * Describes one feature entry, and only its two refresh flags are non-null.
 */
package com.amazon.wellness.features.types.axleidentityfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
